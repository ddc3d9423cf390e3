package net.selvotro.feather;

import java.util.Hashtable;
import java.util.Optional;

import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

import org.apache.logging.log4j.Logger;

/**
 * Follows the SRV record ({@code _minecraft._tcp.HOST}) a server host may publish to point players
 * at another host and port. Only addresses on the default port are redirected.
 */
public interface RedirectResolver {
    int DEFAULT_PORT = 25565;

    Optional<ServerAddress> lookupRedirect(ServerAddress address);

    /** A resolver that asks the system's DNS servers; without JNDI DNS support it never redirects. */
    static RedirectResolver create() {
        Logger logger = LoggerFactory2.createAllLevelLogger("RedirectResolver");
        DirContext context;
        try {
            Hashtable<String, String> env = new Hashtable<>();
            env.put("java.naming.factory.initial", "com.sun.jndi.dns.DnsContextFactory");
            env.put("java.naming.provider.url", "dns:");
            env.put("com.sun.jndi.dns.timeout.retries", "1");
            context = new InitialDirContext(env);
        } catch (Throwable e) {
            logger.error("Failed to initialize SRV redirect resolver, some servers might not work", e);
            return address -> Optional.empty();
        }
        return address -> {
            if (address.getPort() != DEFAULT_PORT) {
                return Optional.empty();
            }
            try {
                Attributes attributes = context.getAttributes("_minecraft._tcp." + address.getHost(), new String[]{"SRV"});
                Attribute srv = attributes.get("srv");
                if (srv == null) {
                    return Optional.empty();
                }
                // "priority weight port target."
                String[] parts = srv.get().toString().split(" ", 4);
                String target = parts[3].endsWith(".") ? parts[3].substring(0, parts[3].length() - 1) : parts[3];
                return Optional.of(ServerAddress.of(target + ":" + Integer.parseInt(parts[2]), Integer.parseInt(parts[2])));
            } catch (Throwable e) {
                return Optional.empty();
            }
        };
    }
}
