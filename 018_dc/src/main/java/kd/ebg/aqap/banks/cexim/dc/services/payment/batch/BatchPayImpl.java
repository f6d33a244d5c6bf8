/*
 * Submits a batch payment to the bank. All payment records are written into one file, which is
 * uploaded under the request's business sequence id. An XML Transaction message is then built that
 * points to the uploaded file and carries batch totals read from the first payment. parse unwraps
 * the front-end envelope and then the bank reply: a bank-level failure marks every payment FAIL,
 * and acceptance marks them all SUBMITED. Final results are then fetched through the summary query
 * class. match picks this implementation only for company payments whose total count is above one.
 */
package kd.ebg.aqap.banks.cexim.dc.services.payment.batch;

import java.time.LocalDateTime;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cexim.dc.services.login.LoginUtils;
import kd.ebg.aqap.banks.cexim.dc.util.CEXIMDCBankResponse;
import kd.ebg.aqap.banks.cexim.dc.util.CommonPacker;
import kd.ebg.aqap.banks.cexim.dc.util.CommonParser;
import kd.ebg.aqap.banks.cexim.dc.util.FileInfoNode;
import kd.ebg.aqap.banks.cexim.dc.util.FileUtils;
import kd.ebg.aqap.banks.cexim.dc.util.JDomExtUtils;
import kd.ebg.aqap.banks.cexim.dc.util.PaymentUtils;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.LocalDateUtil;

import org.jdom2.Element;

public class BatchPayImpl extends AbstractPayImpl implements IPay {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(BatchPayImpl.class);
    @Override
    public int getBatchSize() {
        return 1000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        // Submitted batches are followed up by the summary query, which can hand off to the
        // per-record detail query when the bank reports status code "4".
        return QueryBatchPayImpl.class;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        // Login is invoked before the file upload below, so it runs ahead of any bank exchange
        // made by this method.
        LoginUtils.login();
        String bizSeqId = bankPayRequest.getHeader().getBizSeqID();
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        FileUtils fileUtils = new FileUtils();
        // The whole payment list becomes a single file node, which holds a file name and content,
        // so one batch maps to one uploaded file.
        FileInfoNode fileInfoNode = fileUtils.getFileInfoNodes(paymentInfos);
        String message = "";
        try {
            logger.info( "支付请求文件上传开始:文件名="+fileInfoNode.getFileName()+"");
            // The upload's return value is kept and later passed to packFileEntity, tying the XML
            // request to this upload. Any exception here is rethrown as a service exception with
            // the cause attached, and no XML is built.
            message = fileUtils.uploadFile( bizSeqId, fileInfoNode );
            logger.info( "支付请求文件上传成功.文件内容：" );
            logger.info(fileInfoNode.getFileContent());
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString( "生成支付请求文件上传文件失败", "BatchPayImpl_0", "ebg-aqap-banks-cexim-dc", new Object[0] ), e );
        }
        // Every batch-level value below is read from this first entry only, so it must carry the
        // batch sequence id, total count and total amount.
        PaymentInfo paymentInfo = bankPayRequest.getPaymentInfos().get(0);

        // The resulting shape is a Transaction root holding Transaction_Body, with the system head
        // appended after it. The request element sits inside the body.
        Element root = new Element( "Transaction" );
        Element body = JDomExtUtils.addChild( root, "Transaction_Body" );
        Element header = CommonPacker.createSystemHead( getBizCode() );
        root.addContent( header );
        Element request = CommonPacker.packPayComEntity( paymentInfo.getBatchSeqID() );
        body.addContent( request );
        CommonPacker.packFileEntity( request,  fileInfoNode ,message);
        JDomExtUtils.addChildCDData( request, "Btch_Nm",  paymentInfo.getBatchSeqID() );
        // One timestamp feeds both fields, so the date (yyyyMMdd) and the nine-digit time with
        // milliseconds (HHmmssSSS) come from the same instant.
        LocalDateTime now = LocalDateTime.now();
        JDomExtUtils.addChildCDData( request, "Cst_Dlv_Dt", LocalDateUtil.formatDate( now.toLocalDate(), "yyyyMMdd" ) );
        JDomExtUtils.addChildCDData( request, "Cst_Dlv_Tm", LocalDateUtil.formatDate( now, "HHmmssSSS" ) );
        JDomExtUtils.addChildCDData( request, "RvPy_ExMd_Cd", "0" );
        JDomExtUtils.addChildCDData( request, "Btch_TDnum",  String.valueOf(paymentInfo.getTotalCount()) );
        JDomExtUtils.addChildCDData( request, "TAmt",  paymentInfo.getTotalAmount().toString() );
        // Both query classes send this same getKDByBatch value as CstPty_Py_Jrnl_No, and the
        // summary query looks its result up by it. Changing how it is built here breaks that
        // matching.
        JDomExtUtils.addChildCDData( request, "CstPty_TxnSrlNo",  PaymentUtils.getKDByBatch(paymentInfo) );

        return JDomExtUtils.root2String( root, RequestContextUtils.getCharset() );
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {

        // A failure in the front-end layer throws and leaves every payment's state untouched.
        CEXIMDCBankResponse bankResponse = CommonParser.getFrontResponse( responseStr );
        if (!bankResponse.isSuccess()) {
            throw EBExceiptionUtil.serviceException( String.format(
                    ResManager.loadKDString( "金蝶前置机返回异常。%s", "BatchPayImpl_1", "ebg-aqap-banks-cexim-dc", new Object[0] ),
                    bankResponse.getResponseCode()+ bankResponse.getResponseMessage() ) );
        }
        // From here on, responseStr holds the bank's own message taken out of the front-end
        // envelope.
        responseStr = bankResponse.getBankMsg();
        EBBankPayResponse ebBankPayResponse = new EBBankPayResponse();

        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        CEXIMDCBankResponse bankResp = CommonParser.getBankPreResponse( responseStr );

        // A bank-level rejection marks every payment FAIL with the bank's code and message. The
        // response returns without a payment list attached.
        if (!bankResp.isSuccess()) {
            EBGBusinessUtils.setPaymentState( paymentInfos, PaymentState.FAIL, "", bankResp.getResponseCode(),
                    bankResp.getResponseMessage() );
            return ebBankPayResponse;
        }

        Element root = JDomExtUtils.string2Root( responseStr, RequestContextUtils.getCharset() );

        // Acceptance only means the bank received the batch, so payments stay SUBMITED until a
        // query settles them.
        EBGBusinessUtils.setPaymentState( paymentInfos, PaymentState.SUBMITED, "", "", "" );
        ebBankPayResponse.setPaymentInfos( paymentInfos );
        return ebBankPayResponse;
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "P1CMSET42";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString( "人民币批量付款", "BatchPayImpl_2", "ebg-aqap-banks-cexim-dc", new Object[0] );
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // A company payment with a total count of exactly 1 does not match here.
        return PaymentUtils.isCompany(paymentInfo) && paymentInfo.getTotalCount().intValue()>1;
    }
}
