package star.dust.stardustdefense;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
