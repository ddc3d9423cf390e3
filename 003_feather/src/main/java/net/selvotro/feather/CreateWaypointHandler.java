/*
 * Handles a create-or-update waypoint message from the message router. When the message names an
 * existing waypoint, that stored waypoint's fields are overwritten from the payload. Otherwise the
 * payload is stamped with the current server and world and added through
 * WaypointModule.saveWaypoint. Either way, the success consumer then receives a "success"
 * callback.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public class CreateWaypointHandler implements MessageHandler<CreateUpdateWaypointMessage, CallbackMessage2, CallbackMessage> {

    @NotNull
    private final WaypointModule module;

    public CreateWaypointHandler(@NotNull WaypointModule module) {
        this.module = module;
    }

    @Override
    public void handle(CreateUpdateWaypointMessage message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> error) {
        SavedWaypoint waypoint = message.getPayload();

        // A non-null name selects update mode: it is the waypoint's current name, while the
        // payload carries the new name and values.
        if (null != message.getWaypointName()) {
            SavedWaypoint oldWaypoint = this.module.getWaypoints()
                    .stream()
                    .filter(wp -> wp.getName().equals(message.getWaypointName()))
                    .findAny()
                    .orElse(null);

            // An unknown name throws instead of calling the error consumer, so the success
            // callback is not reached.
            if (null == oldWaypoint) {
                throw new IllegalArgumentException("Waypoint not found");
            }

            oldWaypoint.setName(waypoint.getName());
            oldWaypoint.setToggled(waypoint.isToggled());
            oldWaypoint.setColor(waypoint.getColor());
            oldWaypoint.setLocation(waypoint.getLocation());
            oldWaypoint.setServer(this.module.getServerIp());
            oldWaypoint.setWorld(this.module.getCurrentWorldId());
        } else {
            waypoint.setServer(this.module.getServerIp());
            waypoint.setWorld(this.module.getCurrentWorldId());

            this.module.saveWaypoint(waypoint);
        }

        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.CREATE_UPDATE_WAYPOINT;
    }

}
