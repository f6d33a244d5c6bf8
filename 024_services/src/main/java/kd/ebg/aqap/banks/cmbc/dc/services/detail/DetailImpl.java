/*
 * Fetches account transaction details from the bank page by page and merges them into one
 * response. match selects this implementation for virtual accounts or when the configured detail
 * interface is "detailLoad". doBiz builds each request with NewDetailPacker, sends it over a
 * freshly opened connection, parses the reply with NewDetailParser, and asks NewDetailPage for the
 * next page tag until it reports the last page.
 */
package kd.ebg.aqap.banks.cmbc.dc.services.detail;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmbc.dc.BankBusinessConfig;
import kd.ebg.aqap.banks.cmbc.dc.services.Packer;
import kd.ebg.aqap.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.aqap.business.detail.atomic.IDetail;
import kd.ebg.aqap.business.detail.atomic.IHisDetail;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.aqap.business.detail.bank.EBBankDetailResponse;
import kd.ebg.aqap.common.model.DetailInfo;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.framework.communication.IConnection;

public class DetailImpl extends AbstractDetailImpl implements IDetail, IHisDetail {

    public DetailImpl() throws EBServiceException {
    }

    @Override
    public boolean match(BankDetailRequest request) {

        //虚拟户，或明细接口配置为detailLoad时使用
        return BankBusinessConfig.isVirtualAccount(request.getAcnt().getAccNo()) || "detailLoad".equalsIgnoreCase(BankBusinessConfig.getDetailInterface());

    }

    public String getDeveloper() {
        return "dev_example";
    }

    public String getBizCode() {
        return "B2EVirtualTransDetailQryNew,detailLoad";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("民生银行明细", "DetailImpl_0", "ebg-aqap-banks-cmbc-dc", new Object[0]);
    }

    public void configFactory(ConnectionFactory factory) {
        // Connections made for this service target the URL supplied by Packer.
        factory.setUri(Packer.getURL());
    }

    @Override
    public EBBankDetailResponse doBiz(BankDetailRequest rqst) throws EBServiceException {
        List<DetailInfo> detailList = new ArrayList<>(16);
        try {
            NewDetailPage newDetailPage = new NewDetailPage();
            String pageTag = newDetailPage.getFirstPageTag();
            String rspStr = null;
            //开始分页查询，do while
            do {
                //发送查询请求
                String rqstStr = NewDetailPacker.packTodayDetail(rqst, pageTag);//组装报文
                ConnectionFactory factory = getConnectionFactory();
                IConnection conn = getConnection(factory);
                openConnection(conn);
                try (OutputStream os = getOutputStream(conn)) {
                    send(os, rqstStr);
                    try (InputStream is = getInputStream(conn)) {
                        rspStr = recv(is);
                        closeOutputStreamQuietly(os);
                        closeInputStreamQuietly(is);
                        detailList.addAll(NewDetailParser.parseTodayDetail(rqst, rspStr));
                        // The tag is advanced before the loop test, so isLastPage sees both the
                        // latest reply and the tag for the following page.
                        pageTag = newDetailPage.getNextPageTag(rspStr, pageTag);
                    }
                }
            } while (!newDetailPage.isLastPage(rspStr, pageTag));//判断是否是最后一页
            return new EBBankDetailResponse(detailList);
        } catch (Exception e) {
            // Any failure, including a parse error on a later page, drops the pages already
            // collected and surfaces wrapped in an EBServiceException.
            throw new EBServiceException(e);
        }
    }

    public String pack(BankDetailRequest request) {
        return null;
    }

    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr){ return null;
    }
}
