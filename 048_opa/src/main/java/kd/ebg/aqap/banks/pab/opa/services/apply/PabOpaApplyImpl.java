/*
 * Builds and reads the messages for the account sign or unsign application, business code 400410.
 * pack writes a flat Result element from the request's group ID, apply type, account number,
 * account name and business string. It serializes that element in the request charset and wraps it
 * in a header carrying a new sequence, the code and the ZuID. parse checks the header's response
 * code and then takes the ThirdVoucher from the body. The query class in this package sends a
 * ThirdVoucher in its own request.
 */
package kd.ebg.aqap.banks.pab.opa.services.apply;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.pab.opa.services.PackerHelper;
import kd.ebg.aqap.banks.pab.opa.services.PageUtil;
import kd.ebg.aqap.banks.pab.opa.services.ParserHelper;
import kd.ebg.aqap.business.apply.atomic.AbstractApplyImpl;
import kd.ebg.aqap.business.apply.atomic.IApply;
import kd.ebg.aqap.business.apply.bank.BankApplyRequest;
import kd.ebg.aqap.business.apply.bank.EBBankApplyResponse;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.constant.PropertiesConstants;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class PabOpaApplyImpl extends AbstractApplyImpl implements IApply {
    @Override
    public String pack(BankApplyRequest request) {
        Element Result = new Element("Result");
        // A new sequence value is generated on each pack call, so packing the same request twice
        // produces two different vouchers.
        JDomUtils.addChild(Result, "ThirdVoucher", Sequence.gen18Sequence());
        JDomUtils.addChild(Result, "ZuID", request.getZuID());
        JDomUtils.addChild(Result, "OpFlag", request.getApplyType());
        // The operator name, ID type and ID number are always sent as empty elements.
        JDomUtils.addChild(Result, "OperName", "");
        JDomUtils.addChild(Result, "AccountNo", request.getAcnt().getAccNo());
        JDomUtils.addChild(Result, "AccountName", request.getAcnt().getAccName());
        JDomUtils.addChild(Result, "IDType", "");
        JDomUtils.addChild(Result, "IDNo", "");
        JDomUtils.addChild(Result, "BsnStr", request.getBsnStr());

        String xmlStr = JDomUtils.root2StringNoIndentLineNoSeparator(Result, RequestContextUtils.getCharset());
        // The header sequence is generated separately from the ThirdVoucher above, so the two
        // values are not related.
        return PackerHelper.createReqMsgWithHead(Sequence.genSequence(), "400410", xmlStr, request.getZuID());
    }

    @Override
    public EBBankApplyResponse parse(BankApplyRequest request, String responseStr) {

        BankResponse bankRsp = new BankResponse();
        PageUtil pageUtil = ParserHelper.parseResponse(responseStr, bankRsp);

        // An apply type of "A" selects the SIGN label and any other value, null included, selects
        // UNSIGN. The label is used only in the error text below.
        String methodName = "A".equals(request.getApplyType()) ? PropertiesConstants.getValue("SIGN") : PropertiesConstants.getValue("UNSIGN");
        // Any code other than "000000" (compared case-insensitively) throws a service exception
        // that joins the code and message, and the body is not read.
        if (!"000000".equalsIgnoreCase(bankRsp.getResponseCode())) {
            String errorMsg = String.format(ResManager.loadKDString("%1$s申请失败 :%2$s。", "PabOpaApplyImpl_2", "ebg-aqap-banks-pab-opa"), methodName, StringUtils.catWithSpace(bankRsp.getResponseCode(), bankRsp.getResponseMessage()));
            throw EBExceiptionUtil.serviceException(errorMsg);
        }
        Element root = JDomUtils.string2Root(pageUtil.getXmlStr(), RequestContextUtils.getCharset());
        // In JDOM, getChildTextTrim returns null when the element is absent, so the response can
        // carry a null voucher.
        String thirdVoucher = root.getChildTextTrim("ThirdVoucher");

        return new EBBankApplyResponse(thirdVoucher);
    }


    @Override
    public String getDeveloper() {
        return "H";
    }

    @Override
    public String getBizCode() {
        return "400410";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("用户账户签约申请。", "PabOpaApplyImpl_1", "ebg-aqap-banks-pab-opa");
    }
}
