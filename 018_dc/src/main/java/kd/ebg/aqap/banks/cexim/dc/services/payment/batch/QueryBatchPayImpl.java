/*
 * Queries the summary result of a batch payment. It is the default query class of BatchPayImpl.
 * pack sends the bank batch id, a one-day date range taken from the submit-success time, and the
 * batch key from getKDByBatch. parse unwraps the front-end and bank layers, turns the LIST1
 * entries into a status map through CommonParser.getParseredPayStatus, and applies the one status
 * it finds to all payments. Status "4" passes the same request to QueryBatchDetailPayImpl.doBiz.
 */
package kd.ebg.aqap.banks.cexim.dc.services.payment.batch;

import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cexim.dc.services.login.LoginUtils;
import kd.ebg.aqap.banks.cexim.dc.util.CEXIMDCBankResponse;
import kd.ebg.aqap.banks.cexim.dc.util.CommonPacker;
import kd.ebg.aqap.banks.cexim.dc.util.CommonParser;
import kd.ebg.aqap.banks.cexim.dc.util.JDomExtUtils;
import kd.ebg.aqap.banks.cexim.dc.util.PaymentUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

import org.jdom2.Element;

/**
 * description: 批量付款交易结果汇总查询接口
 *
 */
public class QueryBatchPayImpl extends AbstractQueryPayImpl implements IQueryPay {

    @Override
    public int getBatchSize() {
        return 1000;
    }

    @Override
    public String pack(BankPayRequest request) {
        LoginUtils.login();
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        PaymentInfo info = paymentInfos.get(0);
        Element root = new Element( "Transaction" );
        Element body = JDomExtUtils.addChild( root, "Transaction_Body" );
        Element headr = CommonPacker.createSystemHead( getBizCode() );
        root.addContent( headr );

        Element req = CommonPacker.packPayComEntity( info.getBankBatchSeqId() );
        body.addContent( req );

        // Start and end dates are both the submit-success day, so the query covers exactly that
        // day. getSubmitSuccessTime must therefore be set.
        JDomExtUtils.addChildCDData(req, "Enqr_StDt", info.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomExtUtils.addChildCDData(req, "Enqr_CODt", info.getSubmitSuccessTime().format(DateTimeFormatter.ofPattern("yyyyMMdd")));
        JDomExtUtils.addChildCDData(req, "Enqr_Dt_TpCd", "2");
        // This matches the value BatchPayImpl sent as CstPty_TxnSrlNo, and it is also the key
        // looked up in parse.
        JDomExtUtils.addChildCDData( req, "CstPty_Py_Jrnl_No",  PaymentUtils.getKDByBatch(info) );

        return JDomExtUtils.root2String( root, EBContext.getContext().getCharsetName() );
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        CEXIMDCBankResponse bankResponse = CommonParser.getFrontResponse( responseStr );
        if (!bankResponse.isSuccess()) {
            throw EBExceiptionUtil.serviceException( String
                    .format( ResManager.loadKDString( "金蝶前置机返回异常。%s", "QueryBatchPayImpl_0", "ebg-aqap-banks-cexim-dc", new Object[0] ),
                            bankResponse.getResponseCode() + bankResponse.getResponseMessage() ) );
        }
        responseStr = bankResponse.getBankMsg();
        EBBankPayResponse ebBankPayResponse = new EBBankPayResponse();
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        CEXIMDCBankResponse bankResp = CommonParser.getBankPreResponse( responseStr );

        // A bank-level error leaves every payment UNKNOWN rather than FAIL, and the response
        // returns without a payment list.
        if (!bankResp.isSuccess()) {
            EBGBusinessUtils.setPaymentState( paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString( "银行处理中，或银行返回未知结果，请联系银行确认交易结果。", "QueryBatchPayImpl_1",
                            "ebg-aqap-banks-cexim-dc", new Object[0] ), bankResp.getResponseCode(),
                    bankResp.getResponseMessage() );
            return ebBankPayResponse;
        }

        Element root = JDomExtUtils.string2Root( responseStr, EBContext.getContext().getCharsetName() );
        Element body = JDomExtUtils.getChildElement( root, "Transaction_Body" );

        Element response = JDomExtUtils.getChildElement( body, "response" );
        String recNum = JDomExtUtils.getChildText( response, "Rvl_Rcrd_Num" );
        // Only the exact text "0" is treated as an empty result set.
        if (!"0".equalsIgnoreCase( recNum )) {

            List<Element> resultList = response.getChildren( "LIST1" );  //查询响应
            // The map must be keyed in the getKDByBatch form, because the lookup below uses that
            // form.
            Map<String, CEXIMDCBankResponse> resultMap = CommonParser.getParseredPayStatus( resultList );
            // Only the first payment's batch key is looked up. The single summary status found is
            // applied to every payment in the request.
            CEXIMDCBankResponse resultCode = resultMap.get( PaymentUtils.getKDByBatch(paymentInfos.get(0)) );
            if(null == resultCode){
                EBGBusinessUtils.setPaymentState( paymentInfos, PaymentState.UNKNOWN,ResManager.loadKDString( "无法匹配结果明细",
                        "QueryBatchPayImpl_2", "ebg-aqap-banks-cexim-dc", new Object[0] ), "", "" );
            }
            else if ("1".equals( resultCode.getResponseCode() )) {
                // Code "1" marks success with the code and no message.
                EBGBusinessUtils.setPaymentState( paymentInfos, PaymentState.SUCCESS, "", resultCode.getResponseCode(), "" );
            }
            else if ("3".equals( resultCode.getResponseCode() )) {
                EBGBusinessUtils.setPaymentState( paymentInfos, PaymentState.SUBMITED, "",
                        resultCode.getResponseCode(), resultCode.getBankMsg() );
            }
            else if ("2".equals( resultCode.getResponseCode() )) {
                // Code "2" records failure with the bank's code and message.
                EBGBusinessUtils.setPaymentState( paymentInfos, PaymentState.FAIL, "", resultCode.getResponseCode(),
                        resultCode.getBankMsg() );
            }
            else if ("4".equals( resultCode.getResponseCode() )) {// 逐笔查询明细结果
                // No state is set in this branch itself. Per-record states come from the detail
                // query run with the same request.
                QueryBatchDetailPayImpl impl = new QueryBatchDetailPayImpl();
                impl.doBiz( request );
            }
            else {
                // Any other code leaves the batch UNKNOWN with the bank's code and message.
                EBGBusinessUtils.setPaymentState( paymentInfos, PaymentState.UNKNOWN, "", resultCode.getResponseCode(),
                        resultCode.getBankMsg() );
            }
        }
        else {
            EBGBusinessUtils.setPaymentState( paymentInfos, PaymentState.UNKNOWN,
                    ResManager.loadKDString( "查询结果集为空交易结果未知。", "QueryBatchPayImpl_3", "ebg-aqap-banks-cexim-dc", new Object[0] ), "",
                    "" );
        }

        // The payment list is attached on every non-throwing path except the early bank-error
        // return.
        ebBankPayResponse.setPaymentInfos( paymentInfos );
        return ebBankPayResponse;
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "P1CMSET43";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString( "查询人民币批量付款交易结果汇总信息", "QueryBatchPayImpl_4", "ebg-aqap-banks-cexim-dc",
                new Object[0] );
    }


}
