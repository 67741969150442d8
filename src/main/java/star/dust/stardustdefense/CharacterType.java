package star.dust.stardustdefense;

// simple types
enum CharacterType {
    /**
     * The only constant, so every CharacterType value is StarShip.
     */
    StarShip
}
