package kd.ebg.egf.common.framework.meta;

/**
 * Kinds of a bank login item, as its type marks it; a PGP item holds a key or its password for
 * the files exchanged with the bank.
 */
public enum MetaDataConfigType {
    PGP_CONFIG("pgp_config");

    private final String name;

    MetaDataConfigType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
