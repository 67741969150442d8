package star.dust.stardustdefense;

// simple types
enum BeamType {
    /**
     * Constants are declared with empty argument lists; ordinal order follows declaration order.
     */
    Beam1(),
    Beam2();
}
