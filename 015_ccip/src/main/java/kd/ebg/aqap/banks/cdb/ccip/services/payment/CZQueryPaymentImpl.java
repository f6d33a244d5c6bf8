/*
 * Builds the status query for a single submitted transfer and maps the bank's answer onto the
 * payment. pack logs in, then writes a Transaction document. Its header carries business code
 * P1G015005 and a fresh sequence. Its entity is keyed by the payment's bank batch id and carries
 * the payment's batch id as the counterparty serial number. parse first checks the common
 * pre-response, then reads Bsn_St_CD and resolves it through PaymentStateEnum under the same
 * P1G015005 code, applying the result to every payment in the request.
 */
package kd.ebg.aqap.banks.cdb.ccip.services.payment;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cdb.ccip.common.CDBBankResponse;
import kd.ebg.aqap.banks.cdb.ccip.common.CommonPacker;
import kd.ebg.aqap.banks.cdb.ccip.common.CommonParser;
import kd.ebg.aqap.banks.cdb.ccip.helper.LoginUtils;
import kd.ebg.aqap.banks.cdb.ccip.util.JDomExtUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.business.payment.utils.PaymentInfoSysFiled;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.log.EBGLogger;

import org.jdom2.Element;

public class CZQueryPaymentImpl extends AbstractQueryPayImpl implements IQueryPay {

    EBGLogger logger = EBGLogger.getInstance().getLogger(CZQueryPaymentImpl.class);

    /**
     * 批量打包数量
     */
    @Override
    public int getBatchSize() {
        // One payment per query; pack reads only the first entry of the request's payment list.
        return 1;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        LoginUtils.getInstance().login();
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);

        Element root = new Element("Transaction");
        Element body = JDomExtUtils.addChild(root, "Transaction_Body");

        //构建公共请求头
        Element headr = CommonPacker.packCommonHeader("P1G015005", Sequence.genSequence());// 报文头
        root.addContent(headr);

        //构建公共交易实体部分
        Element request = CommonPacker.packComEntity("O0220001", paymentInfo.getBankBatchSeqId());
        body.addContent(request);

        PaymentInfoSysFiled.get(paymentInfo, "Cst_Dlv_Dt");
        JDomExtUtils.addChildCDData(request, "WF_FCN_ID", "G0010000");//工作流程功能识别号
        JDomExtUtils.addChildCDData(request, "BIZ_SUB_FCN_ID", "G0010002");//业务子功能识别号
        JDomExtUtils.addChildCDData(request, "EBnk_SvAr_ID", RequestContextUtils.getBankParameterValue("CoustomerNo"));//企业银行服务别名
        JDomExtUtils.addChildCDData(request, "Aply_Aprv_Ind", "0");
        // The platform batch id goes here, while the entity above is keyed by the bank batch id.
        JDomExtUtils.addChildCDData(request, "CstPty_TxnSrlNo", paymentInfo.getBatchSeqId());
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // Normalizes the raw text before both the pre-response check and the XML parse below use
        // it.
        rspStr = CommonParser.preParse(rspStr);
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        CDBBankResponse bankResp = CommonParser.getBankPreResponse(rspStr);
        // A failed pre-response does not prove the transfer failed, so all payments are left
        // UNKNOWN with the bank's code and message, and the body is never parsed.
        if (!bankResp.isSuccess()) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行处理中，或银行返回未知结果，请联系银行确认交易结果。", "CZQueryPaymentImpl_0", "ebg-aqap-banks-cdb-ccip"), bankResp.getResponseCode(), bankResp.getResponseMessage());
            return new EBBankPayResponse(paymentInfos);
        }
        Element root = JDomExtUtils.string2Root(rspStr, RequestContextUtils.getCharset());
        Element body = JDomExtUtils.getChildElement(root, "Transaction_Body");
        Element response = JDomExtUtils.getChildElement(body, "response");

        String statusCode = JDomExtUtils.getChildText(response, "Bsn_St_CD");
        // Status code and business code together pick the enum entry; its state and bank message
        // are applied to all payments, with the state's Chinese name as the description.
        PaymentStateEnum state = PaymentStateEnum.getEnumByTypeAndPid("P1G015005", statusCode);
        String bankMsg = state.getBankMsg();
        PaymentState paymentState = state.getState();
        EBGBusinessUtils.setPaymentState(paymentInfos, paymentState, paymentState.getCnName(), statusCode, bankMsg);

        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        // Matches the header code used in pack and the PaymentStateEnum lookup in parse.
        return "P1G015005";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("财资户查询转账", "CZQueryPaymentImpl_1", "ebg-aqap-banks-cdb-ccip");
    }
}
