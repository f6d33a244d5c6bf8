/*
 * Fetches per-record results of a batch payment from result files. pack builds a Transaction
 * message keyed by the bank batch sequence id and by the getKDByBatch value of the first payment.
 * parse unwraps the front-end and bank layers. When the record count is not "0", each
 * FILE_LIST_PACK's files are downloaded, split into records and fields, and mapped from detail id
 * to result code and message. Each payment is then matched by its detail sequence id. The summary
 * query runs this class through doBiz when it gets status "4".
 */
package kd.ebg.aqap.banks.cexim.dc.services.payment.batch;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cexim.dc.services.login.LoginUtils;
import kd.ebg.aqap.banks.cexim.dc.services.proxy.FileDownLoad;
import kd.ebg.aqap.banks.cexim.dc.util.CEXIMDCBankResponse;
import kd.ebg.aqap.banks.cexim.dc.util.CommonPacker;
import kd.ebg.aqap.banks.cexim.dc.util.CommonParser;
import kd.ebg.aqap.banks.cexim.dc.util.FileUtils;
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
import kd.ebg.egf.common.log.EBGLogger;

import org.jdom2.Element;

public class QueryBatchDetailPayImpl extends AbstractQueryPayImpl implements IQueryPay {
    private EBGLogger logger = EBGLogger.getInstance().getLogger(QueryBatchDetailPayImpl.class);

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

        // The key is the bank batch sequence id, not the batch sequence id that BatchPayImpl used
        // when it submitted.
        Element req = CommonPacker.packPayComEntity( info.getBankBatchSeqId() );
        body.addContent( req );

        // This is the same value BatchPayImpl sent as CstPty_TxnSrlNo.
        JDomExtUtils.addChildCDData( req, "CstPty_Py_Jrnl_No",  PaymentUtils.getKDByBatch(info) );

        // The charset comes from EBContext, and parse decodes the reply with the same source.
        return JDomExtUtils.root2String( root, EBContext.getContext().getCharsetName() );
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest request, String responseStr) {
        CEXIMDCBankResponse bankResponse = CommonParser.getFrontResponse( responseStr );
        // An error from the front-end envelope is thrown rather than recorded on the payments.
        if (!bankResponse.isSuccess()) {
            throw EBExceiptionUtil.serviceException( String.format(
                    ResManager.loadKDString( "金蝶前置机返回异常。%s", "QueryBatchDetailPayImpl_0", "ebg-aqap-banks-cexim-dc", new Object[0] ),
                    bankResponse.getResponseCode()+bankResponse.getResponseMessage() ) );
        }
        responseStr = bankResponse.getBankMsg();
        EBBankPayResponse ebBankPayResponse = new EBBankPayResponse();
        List<PaymentInfo> paymentInfos = request.getPaymentInfos();
        CEXIMDCBankResponse bankResp = CommonParser.getBankPreResponse( responseStr );

        // On a query, a bank-level error leaves the outcome open, so payments become UNKNOWN with
        // a prompt to confirm with the bank, not FAIL.
        if (!bankResp.isSuccess()) {
            EBGBusinessUtils.setPaymentState( paymentInfos, PaymentState.UNKNOWN,ResManager.loadKDString( "银行处理中，或银行返回未知结果，请联系银行确认交易结果。",
                    "QueryBatchDetailPayImpl_1", "ebg-aqap-banks-cexim-dc", new Object[0] ), bankResp.getResponseCode(),
                    bankResp.getResponseMessage() );
            return ebBankPayResponse;
        }

        Element root = JDomExtUtils.string2Root( responseStr, EBContext.getContext().getCharsetName() );
        Element body = JDomExtUtils.getChildElement( root, "Transaction_Body" );

        Element response = JDomExtUtils.getChildElement( body, "response" );
        String recNum = JDomExtUtils.getChildText( response, "Rvl_Rcrd_Num" );
        // Only the exact text "0" counts as an empty result. Any other value goes on to read the
        // file lists.
        if(!"0".equalsIgnoreCase( recNum )){
            // Each pack gets its own downloadAndParse call, and each of those calls sets a state
            // on every payment.
            List<Element> resultList = response.getChildren( "FILE_LIST_PACK" );  //查询响应
            for (Element element : resultList) {
                String fileNum =  element.getChildText( "FILE_NUM" );
                List<Element> fileInfoList = element.getChildren( "FILE_INFO" );
                logger.info("查询到文件个数:{}",fileNum);
                downloadAndParse(fileInfoList, paymentInfos);
            }
        }
        else{
            // An empty result set marks all payments UNKNOWN.
            EBGBusinessUtils.setPaymentState( paymentInfos, PaymentState.UNKNOWN,ResManager.loadKDString( "查询结果集为空交易结果未知。",
                    "QueryBatchDetailPayImpl_2", "ebg-aqap-banks-cexim-dc", new Object[0] ), "", "" );
        }
        ebBankPayResponse.setPaymentInfos( paymentInfos );
        return ebBankPayResponse;
    }

    private void downloadAndParse(List<Element> fileInfoList, List<PaymentInfo> paymentInfos) {
        // The key is the detail id from field 0, and the value holds field 56 as the code and
        // field 57 as bankMsg. A repeated id keeps the last record read.
        Map<String, CEXIMDCBankResponse> map = new HashMap<>(1);
        for (Element fileElement : fileInfoList) {
            String fileName =  fileElement.getChildText( "FILE_NAME" );

            FileDownLoad fileDownLoad = new FileDownLoad();
            // The file is fetched by its name and returned as one string holding all of its
            // records.
            String fileString = fileDownLoad.doBiz(fileName);

            // split reads LINESEPARTOR as a regex, while SEPARATOR is quoted below so it is
            // matched literally.
            String[] records = fileString.split( FileUtils.LINESEPARTOR );
            logger.info( "{}获取到记录条数：{}", fileName, records.length);
            for (int i = 0; i < records.length; i++) {
                // A record needs at least 58 fields (indexes 0 to 57). A shorter line throws
                // ArrayIndexOutOfBoundsException and aborts the parse.
                String[] splits = records[i].split( java.util.regex.Pattern.quote(FileUtils.SEPARATOR) );
                // 遍历记录集
                for (int j = 0; j < splits.length; j++) {
                    String resultCode =  splits[56].toString();//返回信息代码
                    String errorMsg = splits[57].toString(); //返回信息说明
                    String btchDtlId = splits[0].toString(); // 批量明细记录逻辑流水号（KD编码）
                    CEXIMDCBankResponse response = new CEXIMDCBankResponse();
                    response.setBankMsg( errorMsg );
                    response.setResponseCode( resultCode );
                    map.put( btchDtlId, response );
                }
            }

        }

        // Codes map as follows: "1" is SUCCESS, "2" is FAIL, "3" is SUBMITED, anything else is
        // UNKNOWN, and no match is UNKNOWN with a "cannot match" note. Example: a record whose
        // field 0 equals a payment's detail id and whose field 56 is "2" marks that payment FAIL
        // with field 57 as its message.
        for (PaymentInfo info : paymentInfos) {
            CEXIMDCBankResponse resultCode = map.get( info.getDetailSeqID() );
            // Wrapping the payment in a one-element list lets setPaymentState update just this
            // payment.
            List<PaymentInfo> current = Collections.singletonList( info );
            if (null == resultCode) {
                EBGBusinessUtils.setPaymentState( current, PaymentState.UNKNOWN,
                        ResManager.loadKDString( "无法匹配结果明细", "QueryBatchDetailPayImpl_3", "ebg-aqap-banks-cexim-dc", new Object[0] ), "", "" );
            }
            else if ("1".equals( resultCode.getResponseCode() )) {
                // Success records the code but passes an empty message.
                EBGBusinessUtils.setPaymentState( current, PaymentState.SUCCESS, "", resultCode.getResponseCode(), "" );
            }
            else if ("3".equals( resultCode.getResponseCode() )) {
                EBGBusinessUtils.setPaymentState( current, PaymentState.SUBMITED, "",
                        resultCode.getResponseCode(), resultCode.getBankMsg() );
            }
            else if ("2".equals( resultCode.getResponseCode() )) {
                EBGBusinessUtils.setPaymentState( current, PaymentState.FAIL, "", resultCode.getResponseCode(),
                            resultCode.getBankMsg() );
            }
            else {
                EBGBusinessUtils.setPaymentState( current, PaymentState.UNKNOWN, "", resultCode.getResponseCode(),
                            resultCode.getBankMsg() );
            }

        }
    }

    @Override
    public String getDeveloper() {
        return "dev";
    }

    @Override
    public String getBizCode() {
        return "P1CMSETB8";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString( "下载人民币批量付款交易结果明细信息", "QueryBatchDetailPayImpl_4", "ebg-aqap-banks-cexim-dc", new Object[0] );
    }

}
