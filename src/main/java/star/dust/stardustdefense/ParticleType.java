package star.dust.stardustdefense;

// simple types of particles

enum ParticleType {
    Stationary,
    Invisible, // invisible particle
    Solid,
    DisplayHP, // display HP of particle
    /**
     * Combined constants are separate values, not flag combinations, so each needs explicit
     * handling.
     */
    StationaryInvisible, // same as Stationary but invisible
    StationaryInvisibleSolid,
    NoColide,
    NoColideInvisible, // same as NoColide but invisible
    ColideOther,
    Attack,
    Normal
}
