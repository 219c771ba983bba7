// Stand-in for the exchange server (the project's stub server), not the real server.
package stubs.server;

/** Answers one path of the stub server. */
public interface Handler {
	Reply handle(Request req) throws Exception;
}
