/*
 * Builds the CQRA26 query message for the first current/fixed-deposit entry of a request and
 * applies the bank's answer back onto that same entry. pack assembles an XML tree with fixed
 * account type and status flags, the province code, the account number, currency, account name and
 * sub-account sequence, then serializes it. parse checks the reply header, loads the result file
 * the reply names, finds the record for the same sequence and writes rate, dates and state into
 * the entry. parse reads and changes the request's first entry, so it must get the same request
 * object that was packed.
 */
package kd.ebg.aqap.banks.abc.dc.service.curandfixed.query;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.abc.dc.ext.ResponseFileUtils;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Packer;
import kd.ebg.aqap.banks.abc.dc.service.ABC_DC_Parser;
import kd.ebg.aqap.banks.abc.dc.service.AcntNumberHelper;
import kd.ebg.aqap.banks.abc.dc.service.curandfixed.utils.PriCafUtil;
import kd.ebg.aqap.business.currentandfixed.atomic.AbstractQueryCAFImpl;
import kd.ebg.aqap.business.currentandfixed.atomic.IQueryCurAndFixed;
import kd.ebg.aqap.business.currentandfixed.bank.BankCurAndFixedRequest;
import kd.ebg.aqap.business.currentandfixed.bank.EBBankCurAndFixedResponse;
import kd.ebg.aqap.business.currentandfixed.util.CAFUtil;
import kd.ebg.aqap.common.entity.biz.status.CurAndFixedState;
import kd.ebg.aqap.common.framework.utils.ParserUtils;
import kd.ebg.aqap.common.model.CurAndFixedInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class CQRA26Impl extends AbstractQueryCAFImpl implements IQueryCurAndFixed {

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        List<CurAndFixedInfo> details = bankCurAndFixedRequest.getCafInfos();
        // Only the first entry is packed; an empty list makes List.get throw an
        // IndexOutOfBoundsException before anything is built.
        CurAndFixedInfo detail = details.get(0);
        BankAcnt acnt = bankCurAndFixedRequest.getHeader().getAcnt();
        //步骤1：创建根节点
        Element root = ABC_DC_Packer.createABCRoot4New("CQRA26", detail.getDetailSeqId());
        //步骤2：生成ACC信息
        Element acc = JDomUtils.addChild(root, "ACC");
        JDomUtils.addChild(acc, "AccType", "01");
        JDomUtils.addChild(acc, "AccSts", "0");
        //步骤3：生成Cmp信息
        Element cmp = JDomUtils.addChild(root, "Cmp");
        JDomUtils.addChild(cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(acnt));
        // The account number goes through fixAccNoTo15Or19 before it is sent, so the raw stored
        // value is never put into the message as is.
        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(detail.getAccNo()));
        JDomUtils.addChild(cmp, "DbCur", detail.getCurrency());
        //步骤4：生成Channel信息
        Element Channel = JDomUtils.addChild(root, "Channel");
        JDomUtils.addChild(Channel, "AssFlag", "0");
        //步骤5：生成Corp信息
        Element Corp = JDomUtils.addChild(root, "Corp");
        JDomUtils.addChild(Corp, "DbAccName", detail.getAccName());
        // This sequence value is the key that parse later searches for in the result file, which
        // ties the reply record back to this entry.
        JDomUtils.addChild(Corp, "PrdSeq", detail.getReqNbrWithoutTag());
        return ABC_DC_Packer.covert2ABCMessage(root);
    }

    @Override
    public EBBankCurAndFixedResponse parse(BankCurAndFixedRequest bankCurAndFixedRequest, String str) {
        EBBankCurAndFixedResponse ebBankCurAndFixedResponse = new EBBankCurAndFixedResponse();
        List<CurAndFixedInfo> details = bankCurAndFixedRequest.getCafInfos();
        CurAndFixedInfo detail = details.get(0);
        Element root = ABC_DC_Parser.parseString2Root(str);
        //步骤1：解析报文头，然后进行校验
        BankResponse rsp = ABC_DC_Parser.parseHeader(root);
        // Any header code other than "0000" (case ignored) stops here with the code and message in
        // the exception, and the entry's state is left unchanged.
        if (!"0000".equalsIgnoreCase(rsp.getResponseCode())) {//请求操作失败
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询失败 ,银行返回 :%1$s %2$s", "CQRA15Impl_0", "ebg-aqap-banks-abc-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        //步骤2：解析返回数据，提取明细。
        Element cmp = root.getChild("Cmp");
        String batchFileName = ParserUtils.checkUnNullableElement(cmp, "BatchFileName");
        // Without a file name no result records can be fetched, so an empty name fails instead of
        // reporting an empty result.
        if (StringUtils.isEmpty(batchFileName)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("CQRA26返回的文件名为空", "CQRA26Impl_1", "ebg-aqap-banks-abc-dc", new Object[0]));
        }
        String[] detailRspRecords = ResponseFileUtils.getDetailRspRecords(batchFileName, "");
        //读取文件中明细预期结果
        int index = PriCafUtil.indexOf(detailRspRecords, 14, 13, detail.getReqNbrWithoutTag());
        if (index == -1) {
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("农行CQRA26查询文件中不包含子账户序号【%s】相关信息", "CQRA26Impl_2", "ebg-aqap-banks-abc-dc", new Object[0]), detail.getReqNbrWithoutTag()));
        }
        // The record's result code sits eight fields after the match, so a match at 14 reads the
        // code at 22, the rate at 18, the open date at 19 and the end date at 21.
        boolean isSuccess = "0000".equalsIgnoreCase(detailRspRecords[index + 8].trim());
        if (isSuccess) {
            String rate = detailRspRecords[index + 4];
            String openDate = detailRspRecords[index + 5];
            String endDate = detailRspRecords[index + 7];
            // An empty rate keeps the entry's existing rate, but the open and end dates are
            // overwritten even when the fields are blank.
            if (StringUtils.isNotEmpty(rate)) {
                detail.setRate(rate);
            }
            detail.setOpenDate(openDate);
            detail.setEndDate(endDate);
            CAFUtil.setState(detail, CurAndFixedState.SUCCESS, "", "", "");
        } else {
            // A result code other than "0000" is recorded as UNKNOWN, not as a failure, with the
            // bank's code as the message text.
            CAFUtil.setState(detail, CurAndFixedState.UNKNOWN, "", detailRspRecords[index + 8], "");
        }
        // The whole list is returned; entries after the first are passed back untouched.
        ebBankCurAndFixedResponse.setDetails(details);
        return ebBankCurAndFixedResponse;
    }

    /**
     * The developer, business code and description hooks all return null here.
     */
    @Override
    public String getDeveloper() {
        return null;
    }

    @Override
    public String getBizCode() {
        return null;
    }

    @Override
    public String getBizDesc() {
        return null;
    }
}
