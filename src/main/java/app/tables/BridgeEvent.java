package app.tables;

/**
 * What a script runtime is given through dispatchEvent, and a Lua VM through setListener: the one
 * that hears of the runtime's events. Nothing in the program calls a member of it yet.
 */
public interface BridgeEvent {
}
