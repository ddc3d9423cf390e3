/*
 * Rewrites the argument array of the client's Main.main before the method body reads it.
 */
package net.selvotro.feather.mixin.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.main.Main;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin( value = Main.class, remap = false )
public abstract class LaunchArgsMixin
{
    // Replaces --server/--port with a leading --quickPlayMultiplayer host:port pair
    @ModifyVariable( method = "main", at = @At( "HEAD" ), argsOnly = true )
    private static String[] convertServerArgs( String[] args ) {
        // Convert to a mutable list
        List<String> originalList = new ArrayList<>( Arrays.asList( args ) );
        List<String> modifiedList = new ArrayList<>();
        String server = null;
        String port = null;

        for( int i = 0; i < originalList.size(); i++ ) {
            // The bounds check leaves a trailing flag that has no value in place, and when a flag
            // repeats the last value wins because each match overwrites the earlier one.
            if( originalList.get( i ).equals( "--server" ) && i + 1 < originalList.size() ) {
                server = originalList.get( i + 1 );
                originalList.remove( i );
                originalList.remove( i );
                // Two removals at index i drop the flag and its value, and stepping i back makes
                // the loop re-examine the element that shifted into slot i.
                i--;
            } else if( originalList.get( i ).equals( "--port" ) && i + 1 < originalList.size() ) {
                port = originalList.get( i + 1 );
                originalList.remove( i );
                originalList.remove( i );
                i--;
            }
        }

        // Both values are needed: if only one flag appears it is still removed but nothing is
        // added. For example, --username a --server h --port 1234 becomes --quickPlayMultiplayer
        // h:1234 --username a.
        if( server != null && port != null ) {
            modifiedList.add( "--quickPlayMultiplayer" );
            modifiedList.add( server + ":" + port );
        }

        modifiedList.addAll( originalList );

        return modifiedList.toArray( new String[0] );
    }
}
