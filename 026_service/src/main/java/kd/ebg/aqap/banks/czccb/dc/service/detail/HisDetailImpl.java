/*
 * Fetches account transaction history from the bank for a BankDetailRequest under business code
 * CBE010102. doBiz takes the paged path when a DetailPage is present. That path gets a start tag
 * from DetailPage, has HisDetailPacker build each signed request, and sends it over a fresh
 * connection from the inherited helpers. HisDetailParser turns each reply into details, which are
 * gathered into one EBBankDetailResponse. DetailPage decides from each reply whether to request
 * again.
 */
package kd.ebg.aqap.banks.czccb.dc.service.detail;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

public class HisDetailImpl extends AbstractDetailImpl implements IHisDetail {

    /**
     * Helpers created once per instance and reused for every page.
     */
    private HisDetailPacker hisDetailPacker = new HisDetailPacker();
    private HisDetailParser hisDetailParser = new HisDetailParser();
    private DetailPage detailPage = new DetailPage();

    public HisDetailImpl() {
    }

    public EBBankDetailResponse doBiz(BankDetailRequest request) {
        return this.detailPage != null ? this.historyDetailWithPage(request) : this.historyDetailWithOutPage(request);
    }

    private EBBankDetailResponse historyDetailWithPage(BankDetailRequest rqst) throws EBServiceException {
        // Gathers the details of every page in the order the pages were fetched.
        List detailList = new ArrayList(16);

        try {
            String pageTag = this.detailPage.getFirstPageTag();
            String rspStr = null;
            do {
                // Each page opens its own connection; try-with-resources closes both streams after
                // the reply is read.
                String rqstStr = this.hisDetailPacker.packHisDetail(rqst, pageTag);
               ConnectionFactory factory = this.getConnectionFactory();
               IConnection conn = this.getConnection(factory);
               this.openConnection(conn);
                try (OutputStream os = this.getOutputStream(conn)) {
                        this.send(os, rqstStr);
                        try (InputStream is = this.getInputStream(conn)) {
                              rspStr = this.recv(is);
                              detailList.addAll(this.hisDetailParser.parseHisDetail(rqst, rspStr));
                              // The tag is advanced before the loop test, so isLastPage compares
                              // the next start position, not the one just fetched, with the bank's
                              // total.
                              pageTag = this.detailPage.getNextPageTag(rspStr, pageTag);
                        }
                    }

            } while (!this.detailPage.isLastPage(rspStr, pageTag));
            return new EBBankDetailResponse(detailList);

        } catch (Exception e) {
            // Any failure in packing, sending, parsing or paging is rewrapped as a service
            // exception, and details from pages already read are not returned.
            throw EBExceiptionUtil.serviceException(e);
        }
    }


    private EBBankDetailResponse historyDetailWithOutPage(BankDetailRequest rqst) throws EBServiceException {
        List detailList = new ArrayList();
        try {
             // Sends an empty page tag and makes a single request; only one reply is parsed.
             String rqstStr = this.hisDetailPacker.packHisDetail(rqst, "");

             ConnectionFactory factory = this.getConnectionFactory();
             IConnection conn = this.getConnection(factory);
             this.openConnection(conn);
            try (OutputStream os = this.getOutputStream(conn)) {
                this.send(os, rqstStr);
                try (InputStream is = this.getInputStream(conn)) {
                    String rspStr = this.recv(is);
                    detailList.addAll(this.hisDetailParser.parseHisDetail(rqst, rspStr));
                    return new EBBankDetailResponse(detailList);
                }
            }
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public String pack(BankDetailRequest rqst) {
        return null;
    }

    public EBBankDetailResponse parse(BankDetailRequest rqst, String rspStr) {
        return null;
    }

    /**
     * 查询明细业务代码
     */
    public String getBizCode() {
        // The same code that HisDetailPacker writes into the request header.
        return "CBE010102";
    }

    /**
     * 查询明细业务描述
     */
    public String getBizDesc() {
        return ResManager.loadKDString("查询历史明细交易。", "HisDetailImpl_0", "ebg-aqap-banks-czccb-dc", new Object[0]);
    }

    /**
     * 开发者
     */
    public String getDeveloper() {
        return "";
    }
}
