// Stand-in for the profiler binding's net.selvotro.ftracy.FTracyClient: the connection to a Tracy profiler. No
// profiler is present here and nothing creates one; the code only holds a reference to it.
package net.selvotro.ftracy;

public final class FTracyClient {
    private FTracyClient() {
    }
}
