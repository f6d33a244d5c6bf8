/*
 * Handles the history-detail query for an account with no cash pool agreement. Both halves of the
 * exchange go to TransInfoParser: pack builds the GetTransInfo request from the request's account
 * and dates, and parse turns the reply into DetailInfo records. Apart from the interface it
 * implements and its description, the code matches TodayDetailImpl. A change to the message itself
 * therefore belongs in TransInfoParser, and it affects both classes.
 */
package kd.ebg.aqap.banks.cmb.dc.service.detail;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.dc.BankBusinessConfig;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.string.StringUtils;

/**
 * 历史交易明细查询 (GetTransInfo, TransInfoParser) of an ordinary account; a cash pool account (one with a
 * cash pool agreement CRSCOD) is left to the cash pool detail.
 */
public class HisDetailImpl extends AbstractDetailImpl implements IHisDetail {

    @Override
    public String pack(BankDetailRequest request) {
        return TransInfoParser.pack(request);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        return new EBBankDetailResponse(TransInfoParser.parse(request, responseStr));
    }

    @Override
    public boolean match(BankDetailRequest request) {
        // This is the inverse of the cash pool match. A blank or missing CRSCOD for the account
        // number selects this class, and any agreement code leaves the account to the cash pool
        // detail.
        return StringUtils.isEmpty(BankBusinessConfig.getCRSCOD(request.getAcnt().getAccNo()));
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // The request and reply are XML text. The header is set after super.configFactory, so the
        // framework's own settings are applied first.
        factory.setHttpHeader("Content-Type", "text/xml");
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "GetTransInfo";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("历史交易明细查询", "HisDetailImpl_0", "ebg-aqap-banks-cmb-dc");
    }
}
