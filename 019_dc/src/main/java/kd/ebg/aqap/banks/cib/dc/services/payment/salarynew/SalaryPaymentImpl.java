/*
 * Submits a salary batch as an asynchronous bulk transfer: pack writes the batch to a
 * pipe-delimited GBK text file, uploads it, and sends a request that refers to the uploaded file
 * by id, name and MD5. parse checks only that the bank accepted the request, leaving each payment
 * SUBMITED or UNKNOWN; the final outcome is read later by SalaryQueryPayImpl, named by
 * defaultQueryClass. The first payment's batch sequence id ties the steps together: it names the
 * file, becomes the request TRNUID, and must be echoed in the response.
 */
package kd.ebg.aqap.banks.cib.dc.services.payment.salarynew;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cib.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Packer;
import kd.ebg.aqap.banks.cib.dc.services.CIB_DC_Parser;
import kd.ebg.aqap.banks.cib.dc.utils.BankUtils;
import kd.ebg.aqap.banks.cib.dc.utils.FileUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractPayImpl;
import kd.ebg.aqap.business.payment.atomic.IPay;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.aqap.business.payment.utils.EBGBusinessUtils;
import kd.ebg.aqap.common.entity.biz.status.PaymentState;
import kd.ebg.aqap.common.framework.utils.UseConvertor;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.file.FileCommonUtils;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class SalaryPaymentImpl extends AbstractPayImpl implements IPay {

    private EBGLogger logger = EBGLogger.getInstance().getLogger(SalaryPaymentImpl.class);

    private static final String SPERATE = "|";

    @Override
    public int getBatchSize() {
        // Up to 1000 payments go into one file and one request.
        return 1000;
    }

    @Override
    public Class<? extends IQueryPay> defaultQueryClass() {
        return SalaryQueryPayImpl.class;
    }

    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String pack(BankPayRequest bankPayRequest) {
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();

        //封装文件内容
        StringBuilder build = new StringBuilder();
        // Each payment becomes one line of six fields: detail sequence id, payee name, payee
        // account, amount, explanation, CNAPS value, each followed by the separator. For example
        // "D1", "Ann", "6200", an amount printing as 100.00, no explanation and "C1" give
        // D1|Ann|6200|100.00||C1| then a newline.
        for (PaymentInfo paymentInfo : paymentInfos) {
            build.append(paymentInfo.getBankDetailSeqId()).append(SPERATE);
            build.append(paymentInfo.getIncomeAccName()).append(SPERATE);
            build.append(paymentInfo.getIncomeAccNo()).append(SPERATE);
            build.append(paymentInfo.getAmount().toString()).append(SPERATE);
            // A missing explanation becomes an empty field instead of the text null.
            build.append(paymentInfo.getExplanation() == null ? "" : paymentInfo.getExplanation()).append(SPERATE);
            build.append(paymentInfo.getIncomeCnaps()).append(SPERATE);
            build.append("\n");
        }
        // 把文件报文输出流保存到代发文件
        String filename = paymentInfos.get(0).getBankBatchSeqId() + ".txt";
        String filePath = BankUtils.getBankVersionConfigPath() + File.separator + filename;
        try (FileOutputStream fileOutputStream = new FileOutputStream(FileCommonUtils.checkPath(filePath));
             OutputStreamWriter out = new OutputStreamWriter(fileOutputStream, "GBK")) {
            out.write(build.toString());
            out.flush();
        } catch (Exception e) {
            // A write failure aborts packing, so no request is built for a batch whose file was
            // not written.
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("代发文件生成失败,%s", "SalaryPaymentImpl_9", "ebg-aqap-banks-cib-dc"
                    , new Object[0]), e.getMessage()), e);
        }

        File upload = new File(FileCommonUtils.checkPath(filePath));
        // 获得文件对应的md5
        String md5 = BankUtils.getMD5(upload);
        String fileId = null;
        try {
            fileId = FileUtil.getInstance().uploadFile(upload);
            logger.info("代发文件上传获取到的fileId:" + fileId);
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("上传文件失败,%s", "SalaryPaymentImpl_10", "ebg-aqap-banks-cib-dc"
                    , new Object[0]), e.getMessage()), e);
        }

        //判断文件是否上传成功
        if (StringUtils.isEmpty(fileId)) {
            throw EBExceiptionUtil.serviceException(ResManager.
                    loadKDString("上传文件银行返回文件ID为空，无法继续付款。", "SalaryPaymentImpl_3", "ebg-aqap-banks-cib-dc", new Object[0]));
        }


        Element cms = CIB_DC_Packer.buildHeadMessage();
        Element msgsv = JDomUtils.addChild(cms, "SECURITIES_MSGSRQV1");
        Element reptrnrq = JDomUtils.addChild(msgsv, "ASYNPAYOFFTRNRQ");
        // TRNUID reuses the batch sequence id rather than a generated sequence, because parse
        // compares the echoed TRNUID against it.
        JDomUtils.addChild(reptrnrq, "TRNUID", paymentInfos.get(0).getBankBatchSeqId());


        Element rqbody = JDomUtils.addChild(reptrnrq, "RQBODY");
        JDomUtils.addChild(rqbody, "INTERBANK", "N");
        JDomUtils.addChild(rqbody, "IS_HIDE_DETAIL", "N");
        // Payer account, name and remark are taken from the first payment only.
        JDomUtils.addChild(rqbody, "ACCTID", paymentInfos.get(0).getAccNo());
        JDomUtils.addChild(rqbody, "NAME", paymentInfos.get(0).getAccName());
        JDomUtils.addChild(rqbody, "TITLE", ResManager.loadKDString("代发工资", "SalaryPaymentImpl_4", "ebg-aqap-banks-cib-dc", new Object[0]));
        JDomUtils.addChild(rqbody, "DESCRIPTION", "006");
        JDomUtils.addChild(rqbody, "DTDUE", "");
        JDomUtils.addChild(rqbody, "REMARK", paymentInfos.get(0).getExplanation());

        JDomUtils.addChild(rqbody, "FILEID", fileId);
        JDomUtils.addChild(rqbody, "FILENAME", filename);
        JDomUtils.addChild(rqbody, "FILE_MD5", md5);


        return JDomUtils.root2String(cms, RequestContextUtils.getCharset());
    }

    @Override
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        Element root = CIB_DC_Parser.parseString2Root(rspStr);
        List<PaymentInfo> paymentInfos = bankPayRequest.getPaymentInfos();
        Element secmsg = root.getChild("SECURITIES_MSGSRSV1");
        Element rpaytrnrs = JDomUtils.getChildElement(secmsg, "ASYNPAYOFFTRNRS");
        String trnuid = JDomUtils.getChildTextNotNull(rpaytrnrs, "TRNUID");
        BankResponse bankResponse = new BankResponse();
        Element status = JDomUtils.getChildElement(rpaytrnrs, "STATUS");
        String code = JDomUtils.getChildText(status, "CODE");
        String message = JDomUtils.getChildText(status, "MESSAGE");
        bankResponse.setResponseCode(code);
        bankResponse.setResponseMessage(message);

        // A response whose TRNUID differs from the batch id cannot be tied to this batch, so every
        // payment is marked UNKNOWN and parsing stops.
        if (!paymentInfos.get(0).getBankBatchSeqId().equals(trnuid)) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("银行返回批次号不匹配。", "SalaryPaymentImpl_5", "ebg-aqap-banks-cib-dc", new Object[0]), code, message);
            return new EBBankPayResponse(paymentInfos);
        }

        // Code "0" only means the asynchronous request was accepted, hence SUBMITED rather than
        // SUCCESS; any other code leaves the outcome UNKNOWN until the later query.
        if (!"0".equals(bankResponse.getResponseCode())) {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.UNKNOWN, ResManager.loadKDString("交易状态未知", "SalaryPaymentImpl_6", "ebg-aqap-banks-cib-dc", new Object[0]), bankResponse.getResponseCode(), bankResponse.getResponseMessage());
        } else {
            EBGBusinessUtils.setPaymentState(paymentInfos, PaymentState.SUBMITED, ResManager.loadKDString("银行处理中", "SalaryPaymentImpl_7", "ebg-aqap-banks-cib-dc", new Object[0]), code, ResManager.loadKDString("银行处理中", "SalaryPaymentImpl_7", "ebg-aqap-banks-cib-dc", new Object[0]));

        }
        return new EBBankPayResponse(paymentInfos);
    }

    @Override
    public String getBizCode() {
        return "ASYNPAYOFFTRNRQ";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("异步代发工资请求ASYNPAYOFFTRNRQ", "SalaryPaymentImpl_8", "ebg-aqap-banks-cib-dc", new Object[0]);
    }

    @Override
    public boolean match(PaymentInfo paymentInfo) {
        // A payment qualifies only if the inherited isSalary check passes or its sub-business type
        // is "pay", and it also passes UseConvertor.isSalary, goes to an individual, and the
        // new-salary option is enabled in the bank business config.
        boolean flag = isSalary(paymentInfo) || Objects.equals("pay", paymentInfo.getSubBizType());
        return flag &&
                UseConvertor.isSalary(paymentInfo) &&
                paymentInfo.is2Individual() && BankBusinessConfig.isChooseNewSalary();
    }
}
