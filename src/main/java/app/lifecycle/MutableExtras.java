package app.lifecycle;

public final class MutableExtras extends Extras {
    public MutableExtras(Extras initialExtras) {
        super();
        this.map.putAll(initialExtras.map);
    }
}
