// Stand-in for the head-avatar service that the client's WishPlayerAvatarManager and WishAccountSelectorPage fetch player
// heads from (https://mc-heads.net/avatar/NAME/SIZE), which can't be reached from here: plain HTTP on a loopback port of
// its own, answering GET /avatar/NAME/SIZE with a PNG head drawn from the name (8x8 cells scaled to SIZE, 64 when none is
// given: skin, hair, eyes and mouth in colours taken from the name's hash), not a player's skin. It keeps each head it has
// drawn, by name and size, and answers it again from there.
package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class Avatars {
    /** The path the client's URL names, before the name. */
    static final String PATH = "/avatar/";

    /** The heads drawn so far, by name and size ("NAME/64"). */
    private final Map<String, byte[]> drawn = new ConcurrentHashMap<>();

    private Avatars() {
    }

    /** Starts the stand-in on any free loopback port and points WISH_AVATAR_URL at it. */
    static void startForHost() {
        try {
            HttpServer server = CrashReports.startOnLoopback(PATH, new Avatars()::answer);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
            System.setProperty("WISH_AVATAR_URL", url);
            System.out.println("[host] head avatars (stand-in) at " + url + " (WISH_AVATAR_URL)");
        } catch (IOException | InterruptedException e) {
            System.out.println("[host] head avatars not started: " + e);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getRawPath().substring(PATH.length()).split("/");
        String name = URLDecoder.decode(parts[0], StandardCharsets.UTF_8);
        int size;
        try {
            size = parts.length > 1 ? Integer.parseInt(parts[1]) : 64;
        } catch (NumberFormatException e) {
            size = -1;
        }
        if (!"GET".equals(exchange.getRequestMethod()) || name.isEmpty() || size < 8 || size > 512) {
            System.out.println("[avatars] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> 400");
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        int side = size;
        boolean again = this.drawn.containsKey(name + "/" + side);
        byte[] png = this.drawn.computeIfAbsent(name + "/" + side, key -> draw(name, side));
        System.out.println("[avatars] " + name + " " + side + "x" + side + (again ? " (drawn before)" : " drawn") + ", " + png.length + " bytes");
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }

    /** A face of 8x8 cells: hair over the top rows and the sides, skin below, two eyes and a mouth; colours from the name. */
    private static byte[] draw(String name, int size) {
        int hash = name.toLowerCase().hashCode();
        Color skin = Color.getHSBColor(0.05F + (hash & 0xF) / 160.0F, 0.35F + ((hash >>> 4) & 0xF) / 60.0F, 0.55F + ((hash >>> 8) & 0xF) / 40.0F);
        Color hair = Color.getHSBColor(((hash >>> 12) & 0xFF) / 255.0F, 0.6F, 0.25F + ((hash >>> 20) & 0xF) / 30.0F);
        Color eyes = Color.getHSBColor(((hash >>> 24) & 0xFF) / 255.0F, 0.8F, 0.7F);
        int hairRows = 1 + ((hash >>> 16) & 1);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                Color cell = skin;
                if (y < hairRows || (y < 4 && (x == 0 || x == 7))) {
                    cell = hair;
                } else if (y == 4 && (x == 1 || x == 6)) {
                    cell = Color.WHITE;
                } else if (y == 4 && (x == 2 || x == 5)) {
                    cell = eyes;
                } else if (y == 6 && x >= 3 && x <= 4) {
                    cell = skin.darker().darker();
                }
                g.setColor(cell);
                g.fillRect(x * size / 8, y * size / 8, (x + 1) * size / 8 - x * size / 8, (y + 1) * size / 8 - y * size / 8);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
