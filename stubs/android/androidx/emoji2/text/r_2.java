// Stand-in for androidx.emoji2.text.FontRequestEmojiCompatConfig (compiler name r_2): holds its
// metadata loader a.
package androidx.emoji2.text;

public class r_2 {
    public final q_2 a;

    public r_2(q_2 a) {
        this.a = a;
    }
}
