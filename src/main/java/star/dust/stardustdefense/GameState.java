package star.dust.stardustdefense;

// simple Game State
enum GameState {
    /**
     * Declared in play order; reordering changes ordinal values and compareTo results.
     */
    StartGame,
    GetReady,
    InPlay,
    GameOver
}
