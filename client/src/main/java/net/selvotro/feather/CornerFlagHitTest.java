package net.selvotro.feather;

public class CornerFlagHitTest {

    public static boolean isInCornerFlag(int posX, int posY, int widthEntry, int heightEntry, double x, double y) {
        // The flag is an 8x8 area inset one pixel from the entry's bottom-right corner
        int flagStartX = posX + widthEntry - 8 - 1;
        int flagStartY = posY + heightEntry - 8 - 1;
        int flagEndX = flagStartX + 8;
        int flagEndY = flagStartY + 8;

        // The start is inclusive and the end exclusive, giving 8 positions per axis. With posX 0 and
        // width 100, x spans 91 to 98.
        return x >= flagStartX && x < flagEndX && y >= flagStartY && y < flagEndY;
    }
}
