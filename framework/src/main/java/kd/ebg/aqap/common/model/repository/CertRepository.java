package kd.ebg.aqap.common.model.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.model.CertInfo;

import org.springframework.stereotype.Component;

/**
 * Certificates and keys the gateway itself holds for a bank version (platform entity
 * ebg_platform_cert: bankversionid, configid, customid, certid, filename, filecontent,
 * certpassword).
 */
@Component
public class CertRepository {

    public static final String ENTITY = "ebg_platform_cert";

    /**
     * The bank version's file under the key, or null when there is none.
     */
    public CertInfo findPlateFormCertByBankVersionIDAndBankConfigID(String bankVersionId, String bankConfigId) {
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, "*", new QFilter[]{
            new QFilter("bankversionid", "=", bankVersionId), new QFilter("configid", "=", bankConfigId)});
        return row == null ? null : toCertInfo(row);
    }

    static CertInfo toCertInfo(DynamicObject row) {
        CertInfo info = new CertInfo();
        info.setCertID(row.getString("certid"));
        info.setCustomID(row.getString("customid"));
        info.setFileName(row.getString("filename"));
        info.setFileContent(row.getString("filecontent"));
        info.setCertPassword(row.getString("certpassword"));
        return info;
    }
}
