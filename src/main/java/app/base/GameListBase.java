package app.base;

/**
 * Adds nothing of its own; it only extends the type named here.
 */
public class GameListBase extends b.t.a.a_2 {
}
