/*
 * Performs the sign-in exchange with the bank through the front proxy as an AbstractLoginImpl.
 * pack builds a Transaction holding only the common header with code P1OPME001. parse checks first
 * the proxy envelope and then the bank's transaction status, and throws a service exception at
 * either failure. login hands off to the superclass doBiz.
 */
package kd.ebg.aqap.banks.cdb.ccip.helper;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cdb.ccip.common.CDBBankResponse;
import kd.ebg.aqap.banks.cdb.ccip.common.CommonPacker;
import kd.ebg.aqap.banks.cdb.ccip.common.CommonParser;
import kd.ebg.aqap.banks.cdb.ccip.util.JDomExtUtils;
import kd.ebg.aqap.business.login.AbstractLoginImpl;
import kd.ebg.aqap.common.core.utils.Sequence;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.log.EBGLogger;

import org.jdom2.Element;

/**
 * 登录签到
 *
 */
public class LoginUtils extends AbstractLoginImpl {
    EBGLogger logger = EBGLogger.getInstance().getLogger(LoginUtils.class);
    private static LoginUtils instance;

    /**
     * Lazily creates one shared instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized LoginUtils getInstance() {
        if (instance == null) {
            instance = new LoginUtils();
        }

        return instance;
    }

    @Override
    public String pack() {
        Element root = new Element("Transaction");
        // Each sign-in gets a freshly generated sequence as its journal number, with the default
        // empty trace ID and page 1.
        Element headr = CommonPacker.packCommonHeader("P1OPME001", Sequence.genSequence());
        root.addContent(headr);
        logger.info("进行签到操作");
        return JDomExtUtils.root2String(root, RequestContextUtils.getCharset());
    }

    @Override
    public String parse(String rsp) {
        CDBBankResponse response = CommonParser.getFrontResponse(rsp);
        if (!response.isSuccess()) {
            //前置机返回异常
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("金蝶前置机返回异常。%1$s %2$s。",
                    "LoginUtils_2", "ebg-aqap-banks-cdb-ccip",
                    new Object[0]), response.getResponseCode(), response.getResponseMessage()));
        }
        rsp = response.getBankMsg(); //前置机返回成功之后，取银行响应报文解析
        // Second layer: the decoded bank XML decides sign-in success, where only SYS_TX_STATUS 01
        // fails it and the tran_response status is not consulted.
        CDBBankResponse bankResp = CommonParser.getBankPreResponse(rsp);
        if (!bankResp.isSuccess()) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("签到失败。%1$s。",
                    "LoginUtils_3", "ebg-aqap-banks-cdb-ccip",
                    new Object[0]), bankResp.getResponseCode() + " " + bankResp.getResponseMessage()));
        }
        logger.info("签到操作完成");
        // A fixed result string is returned on success.
        return "login success";
    }

    @Override
    public String getConnectionURI() {
        // This class supplies no connection URI.
        return null;
    }

    @Override
    public int getTimeout() {
        // Evaluates to 86400.
        return 24 * 60 * 60; //1天
    }

    @Override
    public String login() {
        return super.doBiz();
    }
}
