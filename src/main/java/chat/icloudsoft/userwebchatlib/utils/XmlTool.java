/*
 * Builds and reads the GBK-declared imcc XML command documents exchanged over the chat link. The
 * builders concatenate fixed markup with caller values, and those values pass through escapeXml;
 * the one exception is the ready-made property fragment in PropertyInfo.params. The readers parse
 * a string with dom4j's SAXReader and return the text of a named element. xml2JSON converts a
 * whole document with org.json. Every method is static and keeps no state, so calls can come in
 * any order.
 */
package chat.icloudsoft.userwebchatlib.utils;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.bean.PropertyInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import org.dom4j.io.SAXReader;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.json.XML;

public class XmlTool{


    /**
     * String.valueOf turns null into the text "null". Each of the five XML special characters is
     * replaced with its entity in a single pass, so "a<b&c" becomes "a&lt;b&amp;c". Because both
     * quote kinds are escaped, the result fits in element text and in double-quoted attribute
     * values alike.
     */
    private static String escapeXml(Object value) {
        String text = String.valueOf(value);
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Builds the sendmessage2 request with the fixed message body and the current time in
     * milliseconds as date-time, followed by the user properties taken from info. info must not be
     * null, and its null fields render as "null".
     */
    public static String sendInitXml(String strHostImNumber,String strCustImNumber,String sequence,String msgID,PropertyInfo info)
    {
        StringBuilder xml = new StringBuilder();

        xml.append("<?xml version=\"1.0\" encoding=\"gbk\"?>");
        xml.append("<imcc>");
        xml.append("<command><code>sendmessage2</code></command>");
        xml.append("<request>");
        xml.append("<msgID>"+escapeXml(msgID)+"</msgID>");
        xml.append("<IsWebSocket>1</IsWebSocket>");
        xml.append("<cache-sequence>"+escapeXml(sequence)+"</cache-sequence>");
        xml.append("<host-im-number>" + escapeXml(strHostImNumber) + "</host-im-number>");
        xml.append("<cust-im-number>" + escapeXml(strCustImNumber) + "</cust-im-number >");
        xml.append("<message message-type=\"0\" date-time=\"" + System.currentTimeMillis() + "\">default:SigT=</message>");
        xml.append("<properties>");
        xml.append("<property key=\"imUserNick\" value=\"" + escapeXml(info.imUserNick) + "\"/>");
        xml.append("<property key=\"imUserCityId\" value=\"" + escapeXml(info.imUserCityId) + "\"/>");
        xml.append("<property key=\"imUserIP\" value=\"" +escapeXml(info.imUserIP) + "\"/>");
        xml.append("<property key=\"imUserBirthday\" value=\"" + escapeXml(info.imUserBirthday) + "\"/>");
        xml.append("<property key=\"imUserGender\" value=\"" + escapeXml(info.imUserGender) + "\"/>");
        xml.append("<property key=\"strIMUserheadimgurl\" value=\"" + escapeXml(info.strIMUserheadimgurl) + "\"/>");
        // params is appended verbatim inside properties, so the caller must supply it as ready
        // markup, typically property elements.
        xml.append(info.params);
        xml.append("</properties>");
        xml.append("</request>");
        xml.append("</imcc>");

        return xml.toString();
    }
    /**
     * Produces the same document as sendInitXml except that the strIMUserheadimgurl property is
     * left out.
     */
    public static String sendInitXmlNoLogo(String strHostImNumber,String strCustImNumber,String sequence,String msgID,PropertyInfo info)
    {
        StringBuilder xml = new StringBuilder();

        xml.append("<?xml version=\"1.0\" encoding=\"gbk\"?>");
        xml.append("<imcc>");
        xml.append("<command><code>sendmessage2</code></command>");
        xml.append("<request>");
        xml.append("<msgID>"+escapeXml(msgID)+"</msgID>");
        xml.append("<IsWebSocket>1</IsWebSocket>");
        xml.append("<cache-sequence>"+escapeXml(sequence)+"</cache-sequence>");
        xml.append("<host-im-number>" + escapeXml(strHostImNumber) + "</host-im-number>");
        xml.append("<cust-im-number>" + escapeXml(strCustImNumber) + "</cust-im-number >");
        xml.append("<message message-type=\"0\" date-time=\"" + System.currentTimeMillis() + "\">default:SigT=</message>");
        xml.append("<properties>");
        xml.append("<property key=\"imUserNick\" value=\"" + escapeXml(info.imUserNick) + "\"/>");
        xml.append("<property key=\"imUserCityId\" value=\"" + escapeXml(info.imUserCityId) + "\"/>");
        xml.append("<property key=\"imUserIP\" value=\"" +escapeXml(info.imUserIP) + "\"/>");
        xml.append("<property key=\"imUserBirthday\" value=\"" + escapeXml(info.imUserBirthday) + "\"/>");
        xml.append("<property key=\"imUserGender\" value=\"" + escapeXml(info.imUserGender) + "\"/>");
        xml.append(info.params);
        xml.append("</properties>");
        xml.append("</request>");
        xml.append("</imcc>");

        return xml.toString();
    }

    /**
     * Builds the getcache2 request, which has an empty msgID and a cache-size fixed at 100.
     * cacheType and sequence are copied in escaped.
     */
    public static String sendgetCacheXml(String hostImNumber,String custImNumber,String sequence,String cacheType){
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"gbk\"?>");
        xml.append("<imcc>");
        xml.append("<command><code>getcache2</code></command>");
        xml.append("<request><msgID></msgID><IsWebSocket>1</IsWebSocket> <cache-type>" + escapeXml(cacheType) + "</cache-type>");
        xml.append("<cache-sequence>" + escapeXml(sequence) + "</cache-sequence>");
        xml.append("<cache-size>100</cache-size><host-im-number>" + escapeXml(hostImNumber) + "</host-im-number>");
        xml.append("<cust-im-number>" + escapeXml(custImNumber) + "</cust-im-number ></request>");
        xml.append("</imcc>");
        return xml.toString();
    }

    /**
     * A null bean yields an empty string. Otherwise the imcc, request, command and message beans
     * must all be present, or a NullPointerException follows. Unlike the other builders, the
     * command code is read from the bean. The message content is escaped, so markup typed by the
     * user arrives as entities.
     */
    public static String sendMessage2(MessBean bean){
        if(bean==null)return "";
        MessBean.ImccBean.RequestBean.MessageBean message = bean.getImcc().getRequest().getMessage();
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"gbk\"?>");
        xml.append("<imcc>");
        xml.append("<command><code>"+escapeXml(bean.getImcc().getCommand().getCode())+"</code></command>");
        xml.append("<request>");
        xml.append("<IsWebSocket>1</IsWebSocket>");
        xml.append("<cache-sequence>"+escapeXml(bean.getImcc().getRequest().getSequence())+"</cache-sequence>");
        xml.append("<host-im-number>" + escapeXml(bean.getImcc().getRequest().getHostimnumber()) + "</host-im-number>");
        xml.append("<cust-im-number>" + escapeXml(bean.getImcc().getRequest().getCustimnumber()) + "</cust-im-number >");
        xml.append("<msgID>" + escapeXml(bean.getImcc().getRequest().getmsgID()) + "</msgID>");
        xml.append("<message message-type=\"0\" date-time=\""+escapeXml(message.getDatetime())+"\">"+escapeXml(message.getContent())+"</message>");
        xml.append("</request>");
        xml.append("</imcc>");
        return xml.toString();
    }



    /**
     * The sendmessage2 document announcing an uploaded file of the message bean: the content is
     * &lt;weixin&gt;&lt;tag&gt;url&lt;/tag&gt;&lt;/weixin&gt; (tag img, voice or file).
     */
    public static String sendFileMessage(MessBean bean, String tag, String url) {
        // There is no null check here, so bean and its request and message must be present. The
        // weixin fragment is built first and then escaped as a whole, so it travels as text inside
        // message. For example, tag "img" and url "a.png" give the content
        // "&lt;weixin&gt;&lt;img&gt;a.png&lt;/img&gt;&lt;/weixin&gt;".
        MessBean.ImccBean.RequestBean request = bean.getImcc().getRequest();
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"gbk\"?>");
        xml.append("<imcc>");
        xml.append("<command><code>sendmessage2</code></command>");
        xml.append("<request>");
        xml.append("<IsWebSocket>1</IsWebSocket>");
        xml.append("<cache-sequence>"+escapeXml(request.getSequence())+"</cache-sequence>");
        xml.append("<host-im-number>" + escapeXml(request.getHostimnumber()) + "</host-im-number>");
        xml.append("<cust-im-number>" + escapeXml(request.getCustimnumber()) + "</cust-im-number >");
        xml.append("<msgID>" + escapeXml(request.getmsgID()) + "</msgID>");
        xml.append("<message message-type=\"0\" date-time=\""+escapeXml(request.getMessage().getDatetime())+"\">"
                + escapeXml("<weixin><" + tag + ">" + url + "</" + tag + "></weixin>") + "</message>");
        xml.append("</request>");
        xml.append("</imcc>");
        return xml.toString();
    }

    /**
     * org.json maps elements to nested JSON objects. On a JSONException the error goes to stderr
     * and the method returns an empty string, so callers see failure as "".
     */
    public static String xml2JSON(String xml) {
        try {
            return XML.toJSONObject(xml).toString();
        }
        catch (org.json.JSONException e) {
            System.err.println("xml->json失败"+e.getLocalizedMessage());
        }
        return "";
    }


    /**
     * Looks only at the direct children of the root. It returns null when none of them matches,
     * and malformed input throws DocumentException.
     */
    public static String analyzeNode(String xmlString,String node) throws DocumentException {
        SAXReader saxReader =new SAXReader();
        DocumentHelper.createDocument();
        InputStream is = new ByteArrayInputStream(xmlString.getBytes());
        // Reading through a StringReader means the characters are already decoded, so the gbk
        // declaration does not affect parsing.
        Element document=saxReader.read(new StringReader(xmlString)).getRootElement();
        String result = null;
        List<Element> list=document.elements();
        // the last direct child of the root with the given name wins
        for ( Element element :list) {
            if (element.getName().equals(node)) {
                result = element.getText();
            }
        }
        return result;
    }

    /**
     * Unlike analyzeNode, this searches the whole tree below the root through getChildElements.
     */
    public static String analyzeNodeText(String xmlString,String node) throws DocumentException {
        SAXReader saxReader =new SAXReader();
        DocumentHelper.createDocument();
        Element root=saxReader.read(new StringReader(xmlString)).getRootElement();
        return getChildElements(root,node);
    }

    /**
     * Walks the tree pre-order and depth-first, checking each child's name before descending into
     * it. A name match returns its text even when that text is empty, but an empty result from
     * deeper levels lets the search move on. For example, searching for c in
     * <a><b><c>x</c></b><c>y</c></a> returns "x". The method returns null if nothing matches.
     */
    public static String getChildElements(Element element,String name) {
        List<Element> listEle=element.elements();
        if (listEle.size()>0) {
            for (Element ele :listEle) {
                if (ele.getName().equals(name)) {
                    return ele.getText();
                }
                String temp=getChildElements(ele,name);
                if (temp!=null&&!"".equals(temp)){
                    return temp;
                }
            }
        }
        return null;
    }


    public static Element addElement(Element root,String propertyEle){
        return root.addElement(propertyEle);
    }
    /**
     * Creates a standalone document whose only element is named root and carries key and value
     * attributes. asXML serializes it with a gbk declaration, and dom4j escapes the attribute
     * values.
     */
    public static String elementORaddAttribute(String root,String key,String value ) {
        org.dom4j.Document format = DocumentHelper.createDocument();
        format.setXMLEncoding("gbk");
        Element element = format.addElement(root);
        addAttribute(element,"key",key);
        addAttribute(element,"value",value);
        return format.asXML();
    }

    public static void addAttribute(Element element,String key,String value) {
        element.addAttribute(key, value);
    }


}
