package kd.ebg.aqap.banks.cmb.dc.service.payment.individual;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;

/**
 * 代发其他单笔 (AgentRequest): IndividualPayImpl with one payment a message, queried by its own class.
 * PretreatmentImpl routes payments here, so match is never used.
 */
public class SingleIndividualPayImpl extends IndividualPayImpl {

    @Override
    public int getBatchSize() {
        return 1;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return SingleIndividualQueryPayImpl.class;
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("代发其他单笔", "SingleIndividualPayImpl_0", "ebg-aqap-banks-cmb-dc", new Object[0]);
    }
}
