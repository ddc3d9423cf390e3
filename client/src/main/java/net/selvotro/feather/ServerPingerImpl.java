/*
 * Status-pings a server to fill in its player counts and latency on the given server data. ping
 * resolves the address, opens a connection, queues it in pendingConnections, installs a listener
 * and sends the handshake and status request. The listener stores the player counts when the
 * status arrives, then sends a timestamped ping, records the elapsed time on pong and disconnects.
 * On disconnect it runs the callback. tick must be called regularly to advance open connections
 * and drop closed ones.
 */
package net.selvotro.feather;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.Optional;

import net.minecraft.class_12239;
import net.minecraft.class_156;
import net.minecraft.class_2535;
import net.minecraft.class_2921;
import net.minecraft.class_2923;
import net.minecraft.class_2924;
import net.minecraft.class_2935;
import net.minecraft.class_2937;
import net.minecraft.class_6368;
import net.minecraft.class_6370;
import net.minecraft.class_639;
import net.minecraft.class_642;
import net.minecraft.class_9812;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class ServerPingerImpl extends ServerPingerBase {
  static final Logger logger = DevLog.getLogger("ServerPingerImpl");

  @Override
  public void ping(class_642 serverData, Runnable callback) {
    // A null server returns without running the callback.
    if (serverData == null) {
      return;
    }
    class_639 serverAddress = class_639.method_2950(serverData.field_3761);
    Optional<InetSocketAddress> serverAddrOpt = class_6370.field_33745
        .method_36907(serverAddress)
        .map(class_6368::method_36902);
    // On resolution failure only a log is written and the callback never runs.
    if (serverAddrOpt.isEmpty()) {
      logger.error("Failed to resolve server address: " + serverAddress);
    } else {
      class_2535 connection = class_2535.method_10753(serverAddrOpt.get(), class_12239.method_75867(false), null);
      // Queued before connecting so tick services it even if the handshake below fails.
      this.pendingConnections.add(connection);
      class_2921 packetlistenerclient = new class_2921() {
        private boolean pingSent;
        private boolean responseHandled;
        private long pingStartTime;

        public void method_12667(@NotNull class_2924 response) {
          // A second status response is unexpected and closes the connection.
          if (this.responseHandled) {
            connection.method_10747(
                ServerPingerImpl.this.translate("multiplayer.status.unrequested"));
          } else {
            this.responseHandled = true;
            response.comp_1272().comp_1274().ifPresent((playerInfo) -> {
              // Joins the two player counts with a slash, for example 12 and 100 become "12/100".
              serverData.field_3753 = TextUtil2.literalText(playerInfo.comp_1280() + "/" + playerInfo.comp_1279());
            });

            this.pingStartTime = class_156.method_658();
            connection.method_10743(new class_2935(this.pingStartTime));
            this.pingSent = true;
          }
        }

        public void method_12666(@NotNull class_2923 pongPacket) {
          long i = this.pingStartTime;
          long j = class_156.method_658();
          // For example, a start of 1000 and a pong at 1045 record 45.
          serverData.field_3758 = j - i;
          connection.method_10747(
              ServerPingerImpl.this.translate("multiplayer.status.finished"));
        }

        public void method_10839(class_9812 reason) {
          if (!this.pingSent) {
            logger.error("Try to ping legacy server instead. Should never happen!");
          }

          // Runs on every disconnect, whether after a pong, an unrequested response, a
          // cancellation or a failure.
          callback.run();
        }

        public boolean method_48106() {
          return true;
        }

        public class_2535 getConnection() {
          return connection;
        }
      };

      try {
        connection.method_52903(serverAddress.method_2952(), serverAddress.method_2954(),
            packetlistenerclient);
        connection.method_10743(class_2937.field_48259);
      } catch (Throwable e) {
        // The connection stays queued until tick finds it closed and removes it.
        logger.error("Failed to ping server {}", serverAddress, e);
      }
    }
  }

  /**
   * Holds the list lock for the whole walk: open connections are ticked, and closed ones are
   * removed and then finished with method_10768.
   */
  public void tick() {
    synchronized (this.pendingConnections) {
      Iterator<class_2535> iterator = this.pendingConnections.iterator();

      while (iterator.hasNext()) {
        class_2535 conn = iterator.next();
        if (conn.method_10758()) {
          conn.method_10754();
        } else {
          iterator.remove();
          conn.method_10768();
        }
      }
    }
  }

  /**
   * Disconnects only still-open connections with the cancelled reason; already-closed ones are
   * left for tick to remove.
   */
  public void cancelPending() {
    synchronized (this.pendingConnections) {
      Iterator<class_2535> iterator = this.pendingConnections.iterator();

      while (iterator.hasNext()) {
        class_2535 conn = iterator.next();
        if (conn.method_10758()) {
          iterator.remove();
          conn.method_10747(TextUtil2.translatable("multiplayer.status." + "cancelled"));
        }
      }
    }
  }
}
