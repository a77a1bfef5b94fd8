// Stand-in for androidx.emoji2.text.EmojiCompatInitializer's BackgroundDefaultLoader (compiler name
// C.i_2): holds the context b.
package C;

import android.content.Context;

public class i_2 {
    public final Context b;

    public i_2(Context b) {
        this.b = b;
    }
}
