// Stand-in for the game class net.minecraft.class_634 (intermediary name): a plain stand-in written from the client's uses of it; no game logic.
// Made for a server, it holds the connection and the server's entry; the host hands it the server's packets (login,
// respawn, damage event), and the damage event reaches the entity it names.
package net.minecraft;

import java.util.List;

public class class_634 extends class_8673 {
    public class_11653 field_61723;
    private final class_642 serverInfo;
    public class_634() { this(null, null); }
    public class_634(class_2535 connection, class_642 serverInfo) {
        super(connection);
        this.serverInfo = serverInfo;
    }
    // The login: a server (not the integrated one) that does not enforce secure chat is warned of once, with a system toast.
    private boolean seenInsecureChatWarning;
    public void method_11120(class_2678 a) {
        if (serverInfo != null && !seenInsecureChatWarning && !a.comp_2200()) {
            class_310.method_1551().method_1566().method_1999(new class_370(class_370.class_9037.field_47589,
                    class_2561.method_43471("multiplayer.unsecureserver.toast.title"), class_2561.method_43471("multiplayer.unsecureserver.toast")));
            seenInsecureChatWarning = true;
        }
    }
    // The world its packets name entities in: the world joined (the host's join hands it on, as the game's handler makes it).
    private class_638 field_3699;
    public void worldJoined(class_638 world) { field_3699 = world; }
    // The server's entity status: a totem's use (35) emits its particles at the entity, and for the client's own player
    // shows the totem floating up (the player holds none: a new totem, as the game then shows); the other statuses do nothing here.
    static final class_2394 TOTEM_PARTICLE = new class_2394();
    public void method_11148(class_2663 a) {
        class_1297 entity = a.method_11469(field_3699);
        class_310 client = class_310.method_1551();
        if (entity != null && a.status == 35) {
            client.field_1713.method_3051(entity, TOTEM_PARTICLE, 30);
            if (entity == client.field_1724) {
                client.field_1773.method_3189(new class_1799(class_1802.field_8288));
            }
        } else if (entity != null) {
            entity.method_5711(a.status);
        }
    }
    // The server's slot update: the player's own screen handler (sync id 0), or the open one of that sync id, holds the
    // stack in that slot.
    public void method_11109(class_2653 a) {
        class_1657 player = class_310.method_1551().field_1724;
        if (a.method_11452() == 0) {
            player.field_7498.method_7611(a.method_11450()).method_7673(a.method_11449());
        } else if (a.method_11452() == player.field_7512.field_7763) {
            player.field_7512.method_7611(a.method_11450()).method_7673(a.method_11449());
        }
    }
    // The server's player position: the player is put there, looking as it says; it stands on the ground where a block is
    // right under its feet, else it is in the air.
    public void method_11157(class_2708 a) {
        class_746 player = class_310.method_1551().field_1724;
        player.method_33574(a.position);
        player.method_22862(); // the last tick's position there too, as the game sets it
        player.method_24830(a.position.field_1351 == Math.floor(a.position.field_1351) && !field_3699.method_8320(class_2338.method_49638(a.position).method_10074()).method_26215());
        player.method_36456(a.yaw);
        player.method_36457(a.pitch);
    }
    // The server's objective update: the objective added (0) to the world's scoreboard or removed (1); an update (2) of its
    // display name is not held here.
    public void method_11144(class_2751 a) {
        class_269 scoreboard = field_3699.method_8428();
        if (a.method_11837() == 0) {
            scoreboard.method_1168(a.name, null, a.displayName, null, false, null);
        } else if (a.method_11837() == 1) {
            scoreboard.removeObjective(a.name);
        }
    }
    // The server's score update: the holder's score in the objective of that name.
    public void method_11118(class_2757 a) {
        class_269 scoreboard = field_3699.method_8428();
        class_266 objective = scoreboard.objective(a.objective);
        if (objective != null) {
            scoreboard.method_1180(class_9015.method_55422(a.holder), objective).method_55410(a.score);
        }
    }
    // The server's scoreboard display: the objective of that name (none for an empty one) shown in the slot.
    public void method_11159(class_2736 a) {
        class_269 scoreboard = field_3699.method_8428();
        scoreboard.method_1158(a.method_11806(), scoreboard.objective(a.objective));
    }
    // The server's status effect of an entity: the living entity it names has that effect for that long.
    public void method_11084(class_2783 a) {
        if (field_3699.method_8469(a.entityId) instanceof class_1309 living) {
            living.method_37222(new class_1293(a.method_11946(), a.duration, a.method_11945(), false, true, true, null), null);
        }
    }
    // The server's entity spawn: an entity of its type (another player made from its player list entry) joins the world at
    // its place, with its id.
    public void method_11112(class_2604 a) {
        class_1297 entity = a.method_11169() == class_1299.field_6097 ? new class_745(field_3699, method_2871(a.method_11164()).method_2966()) : (class_1297) a.method_11169().method_5883(field_3699);
        entity.method_5838(a.method_11167());
        entity.method_33574(new class_243(a.method_11175(), a.method_11174(), a.method_11176()));
        entity.method_22862(); // the last tick's position there too, as the game's spawn sets it
        field_3699.method_53875(entity);
    }
    // The server's block update: the world takes the block's state.
    public void method_11136(class_2626 a) { field_3699.method_30092(a.method_11309(), a.method_11308(), 19, 512); }
    // The server's attributes of an entity: the living entity it names takes their base values.
    public void method_11149(class_2781 a) {
        if (field_3699.method_8469(a.method_11937()) instanceof class_1309 living) {
            living.attributes.putAll(a.values);
        }
    }
    // The server's passengers of an entity: its passengers get off, and those the packet names ride it.
    public void method_11080(class_2752 a) {
        class_1297 vehicle = field_3699.method_8469(a.method_11841());
        if (vehicle != null) {
            vehicle.method_5772();
            for (int id : a.method_11840()) {
                class_1297 passenger = field_3699.method_8469(id);
                if (passenger != null) {
                    passenger.method_5873(vehicle, true);
                }
            }
        }
    }
    // The server's mount screen: the horse it names opens its screen over its screen handler, the player's current one.
    public void method_11089(class_2648 a) {
        if (field_3699.method_8469(a.method_11433()) instanceof class_1496 horse) {
            class_746 player = class_310.method_1551().field_1724;
            class_1724 handler = new class_1724(a.method_11432(), player.method_31548(), new class_1277(), horse, a.method_11434());
            player.field_7512 = handler;
            class_310.method_1551().method_1507(new class_491(handler, player.method_31548(), horse, a.method_11434()));
        }
    }
    // The server's team update: a team added to the world's scoreboard, with the players it names.
    public void method_11099(class_5900 a) {
        class_269 scoreboard = field_3699.method_8428();
        class_268 team = scoreboard.method_1171(a.name);
        for (String player : a.players) {
            scoreboard.method_1172(player, team);
        }
    }
    // The server's world time, sent once a second: the world takes its time and time of day.
    public void method_11079(class_2761 a) {
        if (field_3699 != null) {
            field_3699.serverTime(a.comp_3219(), a.comp_3220(), a.comp_3221());
        }
    }
    // The server's take-item packet: the entity that took it (the player where it names none) takes that many of a
    // dropped item's stack, and the item goes once its stack is empty; any other entity taken goes.
    public void method_11150(class_2775 a) {
        class_1297 entity = field_3699.method_8469(a.method_11915());
        class_1309 collector = (class_1309) field_3699.method_8469(a.method_11912());
        if (collector == null) {
            collector = class_310.method_1551().field_1724;
        }
        if (entity != null) {
            if (entity instanceof class_1542) {
                class_1542 itemEntity = (class_1542) entity;
                class_1799 stack = itemEntity.method_6983();
                if (!stack.method_7960()) {
                    stack.method_7934(a.method_11913());
                }
                if (stack.method_7960()) {
                    field_3699.method_2945(a.method_11915(), class_1297.class_5529.field_26999);
                }
            } else {
                field_3699.method_2945(a.method_11915(), class_1297.class_5529.field_26999);
            }
        }
    }
    public void method_11117(class_2724 a) {}
    // The server's entity equipment update (the game's onEntityEquipmentUpdate, named as the published mappings name it):
    // the entity it names wears or holds each stack in its slot.
    public void onEntityEquipmentUpdate(class_2744 a) {
        class_1297 entity = field_3699 == null ? null : field_3699.method_8469(a.method_11820());
        if (entity instanceof class_1309 living) {
            for (com.mojang.datafixers.util.Pair<class_1304, class_1799> slot : a.method_30145()) {
                living.method_5673(slot.getFirst(), slot.getSecond());
            }
        }
    }
    public void method_49034(class_8143 a) {
        class_638 world = class_310.method_1551().field_1687;
        class_1297 entity = world == null ? null : world.method_8469(a.comp_1267());
        if (entity != null) {
            entity.method_48922(a.method_49071(world));
        }
    }
    // The server's health update: the player's health, food and saturation.
    public void method_11122(class_2749 a) {
        class_746 player = class_310.method_1551().field_1724;
        player.method_3138(a.method_11833());
        player.method_7344().method_7580(a.method_11831());
        player.method_7344().method_7581(a.method_11834());
    }
    // The client's advancement handler, which the server's advancement update (method_11130) goes to.
    private final class_632 advancementHandler = new class_632(class_310.method_1551());
    public class_632 method_2869() { return advancementHandler; }
    public void method_11130(class_2779 a) { advancementHandler.method_2861(a); }
    public class_640 method_2871(java.util.UUID a) { return playerList.stream().filter(entry -> entry.method_2966().id().equals(a)).findFirst().orElse(null); }
    public class_640 method_2874(String a) { return playerList.stream().filter(entry -> entry.method_2966().name().equals(a)).findFirst().orElse(null); }
    // The player list: an entry for each player the server lists (the host lists its player when it joins).
    private final List<class_640> playerList = new java.util.ArrayList<>();
    public java.util.Collection<class_640> method_2880() { return playerList; }
    // The server's player list update: each player it adds gets its entry, which the social interactions manager lists online.
    public void method_11113(class_2703 a) {
        for (com.mojang.authlib.GameProfile profile : a.added()) {
            class_640 entry = new class_640(profile, false);
            entry.method_2970(a.latency());
            playerList.add(entry);
            class_310.method_1551().field_26842.method_31337(entry);
        }
    }
    // The server's player list removal: each player goes offline for the social interactions manager.
    public void method_45725(class_7828 a) {
        for (java.util.UUID id : a.comp_1105()) {
            playerList.removeIf(entry -> entry.method_2966().id().equals(id));
            class_310.method_1551().field_26842.method_31341(id);
        }
    }
    // A chat message sent to the server: the host's server prints what it receives.
    public void method_45729(String a) { System.out.println("[host] server received chat message: " + a); }
    // A command the client sends (the chat screen's, the host's chat line): the Fabric API's client commands take it where
    // their tree holds it, else it goes to the server; the host hands it on to both.
    public static java.util.function.Consumer<String> commands = command -> {};
    public void method_45730(String a) { commands.accept(a); }
    public java.util.Collection<class_640> method_45732() { return playerList; } // the players the list shows: all of them here
    public class_642 method_45734() { return serverInfo; }
    public class_2535 method_48296() { return field_45589; }
    public void method_52787(Object a) {}
    // A packet the client sends to the server, by the game's packet type (the attack's): dropped here; the host's server takes what goes on the connection (class_2535.method_10743).
    public void method_52787(class_2596<?> a) {}
    public Object method_52790() { return null; }
    public class_634.HolderOf_method_60657 method_72016() { return null; }
    public Object method_72154(Object a0, class_433 a1) { return null; }
    // The type the client code reaches only through method_72016(), never by name: a stand-in with what it calls.
    public static class HolderOf_method_60657 {
        public boolean method_60657() { return false; }
    }
}
