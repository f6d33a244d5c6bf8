package kd.ebg.testsupport;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.aqap.common.utils.SpringContextUtil;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBHeader;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankHeader;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.egf.common.repository.currency.MappingCurrencyRepository;

/**
 * Test support (test code, not part of the program): runs a business method behind the licence
 * check, the way the service entry (EBServiceHandlerEnhance.handle) runs it once the checks have
 * passed, and puts the rows a test needs (bank login, account, property value) into the platform
 * store.
 */
public final class EBTestSupport {

    private EBTestSupport() {
    }

    /**
     * Runs the method for the request: the context is built as the service entry builds it (the
     * bank login the header's bankVersion names, else the header account's), the currencies are
     * mapped, the method runs, the response gets the request's header, and the context is
     * destroyed. A failure is thrown, not turned into an error response.
     */
    public static <REQ extends EBRequest<?>, RSP extends EBResponse> RSP call(EBServiceMethod<REQ, RSP> method, REQ request) {
        EBContext context = context(request.getHeader());
        EBContext.setContext(context);
        try {
            EBHeader header = request.getHeader();
            String headerCurrency = header.getCurrency();
            header.setCurrency(MappingCurrencyRepository.getInstance().getISOMappingCurrency(headerCurrency));
            method.mappingCurrency(request);
            RSP response = method.executeClientRequest(request, context);
            response.setHeader(header);
            header.setResponseTime(System.currentTimeMillis());
            header.setCurrency(headerCurrency);
            method.mappingCurrency(response);
            return response;
        } finally {
            EBContext.destroy();
        }
    }

    /**
     * The context the service entry builds for the header (customId must be set).
     */
    public static EBContext context(EBHeader header) {
        String customId = header.getCustomId();
        if (header.getLogBizSeqID() == null) {
            header.setLogBizSeqID(Sequence.gen18Sequence());
        }
        if (header.getLogRequestSeqID() == null) {
            header.setLogRequestSeqID(String.valueOf(header.getRequestTime()));
        }
        String bankVersion = "";
        String bankLogin = header.getBankVersion();
        if (bankLogin != null && !bankLogin.isEmpty()) {
            BankLogin login = SpringContextUtil.getBean(BankLoginRepository.class).findById(bankLogin, customId);
            if (login == null) {
                throw EBExceiptionUtil.preCheckException("no bank login " + bankLogin);
            }
            bankVersion = login.getBankVersionId();
        }
        BankAcnt acnt = null;
        if (header.getAccNo() != null) {
            acnt = SpringContextUtil.getBean(BankAcntRepository.class).findByAccNoAndCustomID(header.getAccNo(), customId);
            if (acnt == null && bankVersion.isEmpty()) {
                throw EBExceiptionUtil.preCheckException("no account " + header.getAccNo());
            }
        }
        String batchNo;
        String detailNo;
        String bankNo;
        if (header.getExtData() != null) {
            JSONObject ext = JSONObject.parseObject(header.getExtData());
            batchNo = ext.getString("loggerBatchNo");
            detailNo = ext.getString("loggerDetailNo");
            bankNo = ext.getString("loggerBankNo");
        } else {
            String defaultNo = header.getBizSeqID() == null ? Sequence.gen18Sequence() : header.getBizSeqID();
            batchNo = defaultNo;
            detailNo = defaultNo;
            bankNo = defaultNo;
        }
        EBContext context = EBContext.builder()
                .createTime(System.currentTimeMillis())
                .customID(customId)
                .logRequestSeqID(header.getLogRequestSeqID())
                .bizName(header.getBizType())
                .subBizName(header.getSubBizType())
                .bankVersionID(bankVersion)
                .logBizSeqID(header.getLogBizSeqID())
                .bizSeqID(Sequence.gen18Sequence())
                .requestSeqID(Sequence.genSequence())
                .loggerBatchNo(batchNo)
                .loggerDetailNo(detailNo)
                .loggerBankNo(bankNo)
                .build();
        if (acnt != null) {
            context.setBankAcnt(acnt);
            if (bankLogin == null || bankLogin.isEmpty()) {
                context.setBankLoginID(acnt.getBankLoginId());
                context.setBankVersionID(acnt.getBankVersionId());
            } else {
                context.setBankLoginID(bankLogin);
            }
        } else {
            context.setBankLoginID(bankLogin);
        }
        return context;
    }

    /**
     * A header for the customer and account (accNo may be null for a request to a bank login).
     */
    public static BankHeader header(String customId, String bizType, String subBizType, String accNo, String currency) {
        BankHeader header = new BankHeader();
        header.setCustomId(customId);
        header.setBizType(bizType);
        header.setSubBizType(subBizType);
        header.setAccNo(accNo);
        header.setCurrency(currency);
        header.setRequestTime(System.currentTimeMillis());
        header.setBizSeqID(Sequence.gen18Sequence());
        return header;
    }

    /**
     * Puts an enabled bank login at 127.0.0.1 into the store (ebg_bank_login), charset UTF-8.
     */
    public static void saveBankLogin(String id, String customId, String bankVersionId, int port, String protocol) {
        saveBankLogin(id, customId, bankVersionId, port, protocol, "UTF-8");
    }

    public static void saveBankLogin(String id, String customId, String bankVersionId, int port, String protocol,
                                     String charset) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("ebg_bank_login");
        row.set("id", id);
        row.set("customid", customId);
        row.set("bankversionid", bankVersionId);
        row.set("name", bankVersionId);
        row.set("enable", "1");
        row.set("ip", "127.0.0.1");
        row.set("port", String.valueOf(port));
        row.set("charset", charset);
        row.set("protocol", protocol);
        row.set("timeout", "30");
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    /**
     * Puts an enabled account of the bank login into the store (ebg_bank_acnt).
     */
    public static void saveAccount(String accNo, String accName, String currency, String customId, String bankVersionId,
                                   String bankLoginId) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("ebg_bank_acnt");
        row.set("accno", accNo);
        row.set("accname", accName);
        row.set("currency", currency);
        row.set("customid", customId);
        row.set("bankversionid", bankVersionId);
        row.set("bankloginid", bankLoginId);
        row.set("enable", "1");
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    /**
     * Puts a property value of the bank login into the store (ebg_bank_property); accNo names the
     * account of a per-account value, null for the login's own.
     */
    public static void saveBankProperty(String bankLoginId, String key, String value, String accNo) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject("ebg_bank_property");
        row.set("bankloginid", bankLoginId);
        row.set("key", key);
        row.set("value", value);
        row.set("accno", accNo);
        SaveServiceHelper.save(new DynamicObject[]{row});
    }
}
