package kd.ebg.aqap.common.framework.match;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.model.DetailFieldConf;

/**
 * The field layout configured for a bank's delimited detail records (platform entity
 * ebg_detail_field: bankversionid, code, detailfields (comma separated names), split).
 */
public class DetailFieldUtil {

    public static final String ENTITY = "ebg_detail_field";

    private static final DetailFieldUtil INSTANCE = new DetailFieldUtil();

    private DetailFieldUtil() {
    }

    public static DetailFieldUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The layout of the bank's message code, or null when none is configured.
     */
    public DetailFieldConf getDetailField(String bankVersionId, String code) {
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, "bankversionid,code,detailfields,split",
                new QFilter[]{new QFilter("bankversionid", "=", bankVersionId), new QFilter("code", "=", code)});
        if (row == null) {
            return null;
        }
        DetailFieldConf conf = new DetailFieldConf();
        conf.setBankVersionId(row.getString("bankversionid"));
        conf.setCode(row.getString("code"));
        conf.setDetailFields(row.getString("detailfields"));
        conf.setSplit(row.getString("split"));
        return conf;
    }
}
