/*
 * Queries the result of a sign-up application with business code 400411. pack sends the voucher,
 * ZuID and account number inside a headed request. parse rejects any response code other than
 * "000000" and copies the echoed fields into the response. It keeps the raw Stt status and adds a
 * readable description resolved through ApplyStatus.
 */
package kd.ebg.aqap.banks.pab.opa.services.apply;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.pab.opa.services.PackerHelper;
import kd.ebg.aqap.banks.pab.opa.services.PageUtil;
import kd.ebg.aqap.banks.pab.opa.services.ParserHelper;
import kd.ebg.aqap.business.apply.atomic.AbstractQueryApplyImpl;
import kd.ebg.aqap.business.apply.atomic.IQueryApply;
import kd.ebg.aqap.business.apply.bank.BankQueryApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankQueryApplyResponse;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PabOpaQueryApplyImpl extends AbstractQueryApplyImpl implements IQueryApply {
    @Override
    public String pack(BankQueryApplyRequest request) {
        Element Result = new Element("Result");
        // The voucher comes from the caller; there is no check that it was set.
        JDomUtils.addChild(Result, "ThirdVoucher", request.getThirdVoucher());
        JDomUtils.addChild(Result, "ZuID", request.getZuID());
        JDomUtils.addChild(Result, "AccountNo", request.getAcnt().getAccNo());
        String xmlStr = JDomUtils.root2StringNoIndentLineNoSeparator(Result, RequestContextUtils.getCharset());
        // A fresh header sequence is generated for each query; the voucher is what identifies the
        // application.
        return PackerHelper.createReqMsgWithHead(Sequence.genSequence(), "400411", xmlStr, request.getZuID());
    }

    @Override
    public EBBankQueryApplyResponse parse(BankQueryApplyRequest request, String responseStr) {
        BankResponse bankRsp = new BankResponse();
        PageUtil pageUtil = ParserHelper.parseResponse(responseStr, bankRsp);
        // A failure code stops parsing and raises a service exception built from the code and
        // message.
        if (!"000000".equalsIgnoreCase(bankRsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("签约结果查询失败 :%s。", "PabOpaQueryApplyImpl_2", "ebg-aqap-banks-pab-opa"), StringUtils.catWithSpace(bankRsp.getResponseCode(), bankRsp.getResponseMessage()));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        Element root = JDomUtils.string2Root(pageUtil.getXmlStr(), RequestContextUtils.getCharset());

        EBBankQueryApplyResponse result = new EBBankQueryApplyResponse();

        result.setThirdVoucher(root.getChildTextTrim("ThirdVoucher"));
        result.setAccNo(root.getChildTextTrim("AccountNo"));
        result.setZuID(root.getChildTextTrim("ZuID"));
        // The status is stored as the raw string, while the description below is derived from it.
        result.setStatus(root.getChildTextTrim("Stt"));
        result.setBsnStr(root.getChildTextTrim("BsnStr"));

        // Integer.parseInt throws NumberFormatException on a missing or non-numeric Stt, so such a
        // response fails. Stt "2" gives the REJECT description, and a numeric code outside 0–3,
        // such as "5", gives an empty description.
        result.setDesc(ApplyStatus.getEnumDesc(Integer.parseInt(root.getChildTextTrim("Stt"))));
        return result;
    }

    @Override
    public String getDeveloper() {
        return "H";
    }

    @Override
    public String getBizCode() {
        return "400411";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("用户账户签约申请查询。", "PabOpaQueryApplyImpl_1", "ebg-aqap-banks-pab-opa");
    }
}
