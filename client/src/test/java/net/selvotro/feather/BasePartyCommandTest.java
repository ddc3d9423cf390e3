package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The "/featherparty" command: registered on the program's command event, it runs the named
 * subcommand when the player's party state meets the subcommand's requirement, and answers in the
 * action bar.
 */
class BasePartyCommandTest {

    private static final UUID PLAYER = UUID.randomUUID();
    private static final PartyHolder parties = new PartyHolder();

    private final List<class_2561> actionBar = new ArrayList<>();

    @BeforeAll
    static void registerCommand() {
        PartyInviteHandler[] handler = new PartyInviteHandler[1];
        handler[0] = new PartyInviteHandler(parties, null, () -> new BasePartyCommand(null, null, handler[0], parties));
        handler[0].registerCallbacks();
    }

    @BeforeEach
    void joinAsPlayer() {
        parties.setParty(null);
        parties.getMembers().clear();
        new class_310().field_1724 = new class_746() {
            @Override
            public void method_7353(class_2561 message, boolean overlay) {
                actionBar.add(message);
            }

            @Override
            public UUID method_5667() {
                return PLAYER;
            }
        };
    }

    private static void run(String command) throws Exception {
        CommandDispatcher<Object> dispatcher = new CommandDispatcher<>();
        CommandListener.commandEvent.invoker().registerCommands(dispatcher);
        dispatcher.execute(command, null);
    }

    @Test
    void acceptingWithNoInviteSaysNoneWasFound() throws Exception {
        run("featherparty accept");

        assertEquals(1, actionBar.size());
    }

    @Test
    void aSubcommandRunsOnlyInThePartyStateItNeeds() throws Exception {
        parties.setParty(new VoiceRoom(UUID.randomUUID(), List.of(PLAYER), Visibility.Audience.EVERYONE));
        run("featherparty accept");
        run("featherparty mode");
        assertEquals(0, actionBar.size());

        parties.setParty(new VoiceRoom(PLAYER, List.of(PLAYER), Visibility.Audience.EVERYONE));
        run("featherparty mode");
        assertEquals(1, actionBar.size());
    }

    @Test
    void leavingTheServerLeavesTheParty() throws Exception {
        parties.setParty(new VoiceRoom(UUID.randomUUID(), List.of(PLAYER), Visibility.Audience.EVERYONE));
        Disconnectable.DISCONNECT_EVENT.invoker().disconnect();
        run("featherparty accept");

        assertEquals(1, actionBar.size());
    }
}
