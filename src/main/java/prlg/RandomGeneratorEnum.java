package prlg;

/**
 * Available random number generators
 *
 * http://en.wikipedia.org/wiki/Mersenne_twister
 *
 */
public enum RandomGeneratorEnum {

    /**
     * The generator in use is held in PRLG.random_generator. main selects MERSENNE_TWISTER.
     */
    MERSENNE_TWISTER,
    JAVA,
    RANDOM_ORG;
}
