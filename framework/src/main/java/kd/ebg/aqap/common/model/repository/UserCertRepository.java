package kd.ebg.aqap.common.model.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.ebg.aqap.common.model.CertInfo;

import org.springframework.stereotype.Component;

/**
 * Certificates and keys a customer uploaded for a bank login (platform entity ebg_user_cert:
 * bankloginid, configid (the login item's key), customid, certid, filename, filecontent (the stored
 * envelope, see AESCipherSecurity), certpassword).
 */
@Component
public class UserCertRepository {

    public static final String ENTITY = "ebg_user_cert";

    /**
     * The file uploaded for the login item, or null when there is none.
     */
    public CertInfo findBankLoginCertByBankLoginIDAndBankConfigIDAndCustomID(String bankConfigId, String bankLoginId,
                                                                             String customId) {
        DynamicObject row = QueryServiceHelper.queryOne(ENTITY, "*", new QFilter[]{
            new QFilter("configid", "=", bankConfigId), new QFilter("bankloginid", "=", bankLoginId),
            new QFilter("customid", "=", customId)});
        return row == null ? null : CertRepository.toCertInfo(row);
    }
}
