// Stand-in for the game class net.minecraft.class_2757 (intermediary name), the server's score update: the score holder's
// score in an objective of that name; a plain stand-in written from the client's uses of it; no game logic.
package net.minecraft;

public class class_2757 {
    final String holder;
    final String objective;
    final int score;
    public class_2757(String holder, String objective, int score) {
        this.holder = holder;
        this.objective = objective;
        this.score = score;
    }
}
