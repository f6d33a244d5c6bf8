package kd.ebg.egf.common.framework.lang;

/**
 * A text with its resource key and resource project, resolved in the current language when read.
 */
public class MultiLangEnumBridge {

    private String description;
    private String resourceID;
    private String systemType;

    public MultiLangEnumBridge() {
    }

    public MultiLangEnumBridge(String description, String resourceID, String systemType) {
        this.description = description;
        this.resourceID = resourceID;
        this.systemType = systemType;
    }

    /**
     * The text in the current language.
     */
    public String loadKDString() {
        return kd.bos.dataentity.resource.ResManager.loadKDString(description, resourceID, systemType);
    }

    public String getDescription() {
        return loadKDString();
    }

    @Override
    public String toString() {
        return loadKDString();
    }
}
