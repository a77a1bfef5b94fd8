package app.lifecycle;

import androidx.lifecycle.D_2;

public final class ViewModelInitializer {
    public final Class clazz;
    public final D_2 initializer;

    public ViewModelInitializer(Class clazz) {
        this.clazz = clazz;
        this.initializer = D_2.a;
    }
}
