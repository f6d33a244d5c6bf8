/*
 * Builds the CQRA28 query message for the first entry of a current/fixed-deposit request and
 * applies the bank's file-based answer back onto it. pack fills the account block with province,
 * account number, currency, blank counterpart fields, a seven-day date window starting at the
 * entry's transaction date and the bank number, adds a blank Amt element and a Corp block that is
 * empty except for the sequence. parse checks the reply header, loads the named result file, finds
 * the record by the entry's notify id and sets the end date and state. Both calls work on the
 * first entry of the same request.
 */
package kd.ebg.aqap.banks.abc.dc.service.curandfixed.query;

import java.time.format.DateTimeFormatter;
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

public class CQRA28Impl extends AbstractQueryCAFImpl implements IQueryCurAndFixed {

    @Override
    public String pack(BankCurAndFixedRequest bankCurAndFixedRequest) {
        List<CurAndFixedInfo> details = bankCurAndFixedRequest.getCafInfos();
        // Only the first entry is used; an empty list throws before the message is built.
        CurAndFixedInfo detail = details.get(0);
        BankAcnt acnt = bankCurAndFixedRequest.getHeader().getAcnt();
        //步骤1：创建根节点
        Element root = ABC_DC_Packer.createABCRoot4New("CQRA28", detail.getDetailSeqId());
        //步骤2：生成Cmp信息
        Element cmp = JDomUtils.addChild(root, "Cmp");
        JDomUtils.addChild(cmp, "DbProv", AcntNumberHelper.getAreaCodeByAcnt(acnt));
        JDomUtils.addChild(cmp, "DbAccNo", AcntNumberHelper.fixAccNoTo15Or19(detail.getAccNo()));
        JDomUtils.addChild(cmp, "DbCur", detail.getCurrency());
        JDomUtils.addChild(cmp, "CrCur", "");
        JDomUtils.addChild(cmp, "CrProv", "");
        JDomUtils.addChild(cmp, "CrAccNo", "");
        // The transaction date must be set. BASIC_ISO_DATE gives yyyyMMdd, and the window ends
        // seven days later, so a date on the 28th of a 31-day month ends on the 4th of the next
        // month.
        JDomUtils.addChild(cmp, "NotesStartDate", detail.getTranDate().format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(cmp, "NotesEndDate", detail.getTranDate().plusDays(7).format(DateTimeFormatter.BASIC_ISO_DATE));
        JDomUtils.addChild(cmp, "BankNo", detail.getAcntBankNo());
        // Amt is added directly under the root, not inside Cmp.
        JDomUtils.addChild(root, "Amt", "");
        //步骤3：生成Corp信息
        Element corp = JDomUtils.addChild(root, "Corp");
        // These Corp fields are sent as empty elements, so the tags appear in the message with no
        // value.
        JDomUtils.addChild(corp, "NtcDat", "");
        JDomUtils.addChild(corp, "OpCod", "");
        JDomUtils.addChild(corp, "VoucherType", "");
        JDomUtils.addChild(corp, "VoucherBat", "");
        JDomUtils.addChild(corp, "VoucherNo", "");
        JDomUtils.addChild(corp, "NtcNo", "");
        // The sequence is sent, but parse matches the reply record by notify id, not by this
        // value.
        JDomUtils.addChild(corp, "PrdSeq", detail.getReqNbrWithoutTag());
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
        // Any header code other than "0000" (case ignored) aborts with the bank's code and
        // message, and no entry state is set.
        if (!"0000".equalsIgnoreCase(rsp.getResponseCode())) {//请求操作失败
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("查询失败 ,银行返回 :%1$s %2$s", "CQRA15Impl_0", "ebg-aqap-banks-abc-dc", new Object[0]), rsp.getResponseCode(), rsp.getResponseMessage()));
        }
        //步骤2：解析返回数据，提取明细。
        Element cmp = root.getChild("Cmp");
        String batchFileName = ParserUtils.checkUnNullableElement(cmp, "BatchFileName");
        // An empty file name is rejected, because the result records can only be read from that
        // file.
        if (StringUtils.isEmpty(batchFileName)) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("农行CQRA28查询失败返回的文件名为空", "CQRA28Impl_1", "ebg-aqap-banks-abc-dc", new Object[0]));
        }
        String[] detailRspRecords = ResponseFileUtils.getDetailRspRecords(batchFileName, "");
        //读取文件中明细预期结果
        int index = PriCafUtil.indexOf(detailRspRecords, 15, 6, detail.getNotifyId());
        if (index == -1) {
            throw EBExceiptionUtil.serviceException(String.format(
                    ResManager.loadKDString("农行CQRA28查询文件中不包含子账户序号【%1$s】、通知顺序号【%2$s】相关信息", "CQRA28Impl_2", "ebg-aqap-banks-abc-dc", new Object[0])
                    , detail.getReqNbrWithoutTag(), detail.getNotifyId()));
        }
        // The result code is read eleven fields after the match and the end date five after, so a
        // match at 0 reads the code at 11 and the end date at 5.
        boolean isSuccess = "0000".equalsIgnoreCase(detailRspRecords[index + 11].trim());
        if (isSuccess) {
            // Only the end date is taken from a successful record; rate and open date are not
            // touched by this query.
            String endDate = detailRspRecords[index + 5];
            detail.setEndDate(endDate);
            CAFUtil.setState(detail, CurAndFixedState.SUCCESS, "", "", "");
        } else {
            // A non-"0000" code is stored as UNKNOWN with the raw bank code as the message, not
            // treated as a definite failure.
            CAFUtil.setState(detail, CurAndFixedState.UNKNOWN, "", detailRspRecords[index + 11], "");
        }
        // The full list is returned; only the first entry may have changed.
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
