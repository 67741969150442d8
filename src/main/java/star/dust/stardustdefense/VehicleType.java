package star.dust.stardustdefense;

// simple types
enum VehicleType {
    /**
     * Lowercase constant names are what name() and valueOf expect.
     */
    minion,
    boss
}
