package star.dust.stardustdefense;

// simple types
enum BeamType {
    /**
     * Ordinal order follows declaration order.
     */
    Beam1,
    Beam2
}
