// Stand-in for the exchange server (the project's stub server), not the real server.
package stubs.server;

/** One area's paths; StubServer.start() registers each area. */
public interface Routes {
	void register(StubServer server);
}
