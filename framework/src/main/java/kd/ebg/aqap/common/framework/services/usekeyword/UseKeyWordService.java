package kd.ebg.aqap.common.framework.services.usekeyword;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The bank's purpose code for a payment, chosen by key words of its text: the customer configures,
 * per bank version and bank interface, which key word gives which code (platform entity
 * ebg_use_keyword: customid, bankversionid, interfacename, keyword, usecode). The first key word
 * the text contains wins; without one the default code is kept.
 */
public class UseKeyWordService {

    public static final String ENTITY = "ebg_use_keyword";

    private UseKeyWordService() {
    }

    public static String getUseByKey(String customId, String text, String interfaceName, String defaultUse,
                                     String bankVersionId) {
        if (text == null || text.isEmpty()) {
            return defaultUse;
        }
        for (DynamicObject row : QueryServiceHelper.query(ENTITY, "customid,bankversionid,interfacename,keyword,usecode",
                new QFilter[]{new QFilter("customid", "=", customId), new QFilter("bankversionid", "=", bankVersionId),
                    new QFilter("interfacename", "=", interfaceName)})) {
            String keyword = row.getString("keyword");
            if (keyword != null && !keyword.isEmpty() && text.contains(keyword)) {
                return row.getString("usecode");
            }
        }
        return defaultUse;
    }
}
