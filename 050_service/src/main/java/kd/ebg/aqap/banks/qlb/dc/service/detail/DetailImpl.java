/*
 * Transaction detail service, declared for both the current-day and historical detail interfaces.
 * pack and parse delegate to DetailParcker and DetailParser. configFactory uses the same servlet
 * path as the balance query.
 */
package kd.ebg.aqap.banks.qlb.dc.service.detail;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {
    public String pack(BankDetailRequest bankDetailRequest) {
        return DetailParcker.packDetailMessage(bankDetailRequest);
    }

    public EBBankDetailResponse parse(BankDetailRequest bankDetailRequest, String response) {
        return DetailParser.parseDetailMessage(bankDetailRequest, response);
    }

    public String getDeveloper() {
        return "devuser";
    }

    public String getBizCode() {
        // Both codes are listed because the packer picks CBE008 or CBE002 from bank configuration
        // each time a request is packed.
        return "CBE008 & CBE002";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("明细查询", "DetailImpl_0", "ebg-aqap-banks-qlb-dc", new Object[0]);
    }

    public void configFactory(ConnectionFactory factory) {
        factory.setUri("/yqbank/APIQLReqServlet");
    }
}
