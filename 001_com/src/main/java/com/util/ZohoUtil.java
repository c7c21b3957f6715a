/*
 * Static helpers that drive three remote document services (writer, sheet and show) over HTTP and
 * post-process their XML or JSON replies. Each operation builds a URL from the static endpoint
 * fields, API_KEY, the caller's ticket and ids, sends it through getURLResponse, and then either
 * returns the raw reply or tests it with checkErrorInResponse. Listing calls fetch one reply per
 * service, and mergeAllResponsesInXMLForm joins them into one XML string. Most per-document
 * methods pick the service by the docType strings "document", "workbook" and "presentation". The
 * only shared state is the static fields, set when the class loads; a few JDBC Connection and
 * settings helpers sit alongside.
 */
package com.util;

import java.io.StringReader;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * All members are static and the class keeps no per-call state, so methods can be called in any
 * order; the only precondition is that URLDataHandler's settings load when the class initialises.
 */
public class ZohoUtil
{
	/**
	 * Read once during class initialisation, and it must stay above the URL fields below that
	 * embed it. Those strings are built at that moment, so later reads of getAPIKey see the same
	 * value; if the setting is absent the text "null" is baked into every such URL.
	 */
	public static String API_KEY = URLDataHandler.getUserSettings().getProperty("apiKey");
	
	//Url to get the list of documents
	public static String writerGetDocsURL = "https://export.writer.zoho.com/api/private/xml/documents1?apikey="+API_KEY+"&ticket=";
	/**
	 * List URLs end in "&ticket=" so getCompleteURL can append the ticket value directly.
	 */
	public static String sheetGetDocsURL = "https://sheet.zoho.com/api/private/xml/books1?apikey="+API_KEY+"&ticket=";
	public static String showGetDocsURL = "https://show.zoho.com/api/private/xml/presentations1?apikey="+API_KEY+"&ticket="; 
	
	//Edit URLs of each type of the document
	public static String writerEditorURL = "http://writer.zoho.com/home.do?";
	/**
	 * Already carries a query string, so getEditorURL adds parameters with a leading "&" for
	 * sheets but not for the other two services.
	 */
	public static String sheetEditorURL = "http://sheet.zoho.com/open.do?sidebar=hidden&top=entrepreneur";
	public static String showEditorURL = "http://show.zoho.com/Edit.do?";
	
	//Preview of each type of documents
	public static String writerDocContentURL = "https://export.writer.zoho.com/api/private/xml/content/"; //Get the content of a Writer Document.
	/**
	 * Ends in "docid=", so getSheetPreviewURL appends the id and then "&ticket=".
	 */
	public static String sheetPreviewURL = "http://sheet.zoho.com/open.do?export=html&prt=preview&docid="; 	//Sheet preview. Need to pass the sheet document id.
	
	//Creating New Documents with each type
	public static String newWriterURL = "http://writer.zoho.com/home.do";
	public static String newSheetURL = "http://sheet.zoho.com/home.do?sidebar=hidden&top=entrepreneur";
	public static String newShowURL = "http://show.zoho.com/New.do?NEW_DOC=true&TP=true";
	
	//Deleting the Documents
	public static String deleteWriterDocUrl="https://export.writer.zoho.com/api/private/xml/deleteDocument/";
	/**
	 * Delete, trash, count, content and share endpoints end in "/" (or "?" for counts) and expect
	 * the document id or query to be appended directly.
	 */
	public static String deleteSheetDocUrl="https://sheet.zoho.com/api/private/xml/deletebook/";
	public static String deleteShowDocUrl="https://show.zoho.com/api/private/xml/deletepresentation/";
	
	//Thrash the Documents
	public static String thrashWriterDocUrl="https://export.writer.zoho.com/api/private/xml/trashDocument/";
	public static String thrashSheetDocUrl="https://sheet.zoho.com/api/private/xml/trashbook/";
	public static String thrashShowDocUrl="https://show.zoho.com/api/private/xml/trashpresentation/";

	//********** GET AVAILABLE DOCUMENTS COUNT **************
	public static String writerDocsCountURL = "https://export.writer.zoho.com/api/private/xml/documents/count?";
	/**
	 * Count URLs end in "?", so getDocCountResponse appends "apikey=" with no leading "&".
	 */
	public static String sheetDocsCountURL = "https://sheet.zoho.com/api/private/xml/books/count?";
	public static String showDocsCountURL = "https://show.zoho.com/api/private/xml/presentations/count?";
	
	
	//Getting the Shared Documents List
	public static String getSharedWriterDocsURL = "https://export.writer.zoho.com/api/private/xml/incomingdocuments?apikey="+API_KEY+"&ticket=";
	/**
	 * Shared-list URLs already carry the key and end in "&ticket=", like the ordinary list URLs.
	 */
	public static String getSharedSheetDocsURL = "https://sheet.zoho.com/api/private/xml/incomingbooks?apikey="+API_KEY+"&ticket=";
	public static String getSharedShowDocsURL = "https://show.zoho.com/api/private/xml/incomingpresentations?apikey="+API_KEY+"&ticket=";
	
	
	//Sharing the documents of each type
	public static String shareWriterDocURL = "https://export.writer.zoho.com/api/private/json/shareDocument/";
	/**
	 * Share endpoints are the JSON variants, so their replies are spliced as-is into the JSON-like
	 * arrays built by shareSheetDoc and shareWriterShowDoc.
	 */
	public static String shareSheetDocURL = "https://sheet.zoho.com/api/private/json/shareBook/";
	public static String shareShowDocURL = "https://show.zoho.com/api/private/json/sharepresentation/";
	
	
	//Cancelling the sharing of documents
	public static String cancelSheetShareURL = "https://sheet.zoho.com/api/private/xml/cancelSharing/";
	/**
	 * Note the differing case of the path segment between the sheet and the show/writer cancel
	 * endpoints; each must match its service.
	 */
	public static String cancelShowShareURL = "https://show.zoho.com/api/private/xml/cancelsharing/";
	public static String cancelWriterShareURL = "https://export.writer.zoho.com/api/private/xml/cancelsharing/";


	
	
//********************************** Method to cancel document sharing ********************************************
	
	public static String cancelShare(String docId,String docType,String apiTicket,String usersId)
	{
		System.out.println("ZohoUtil:cancelShare::docId:"+docId+"******* docType:"+docType+"********* usersId:"+usersId+"***");
		String notAvailableUsersId = "";
		try
		{
			
			// Shared by all three services; the per-service user parameter name is appended after
			// it.
			String queryPart = docId+"?apikey="+API_KEY+"&ticket="+apiTicket;
			String urlStr = "";
			// Any other docType leaves urlStr empty and skips all requests, so the method returns
			// "".
			if(docType.equals("document") || docType.equals("workbook") || docType.equals("presentation"))
			{
				if(docType.equals("document"))
				{
					urlStr = cancelWriterShareURL+queryPart+"&emailid=";		
				}
				else if(docType.equals("workbook"))
				{
					// The sheet service takes the user as "userId", while writer and show take
					// "emailid".
					urlStr = cancelSheetShareURL+queryPart+"&userId=";		
				}
				else if(docType.equals("presentation"))
				{
					urlStr = cancelShowShareURL+queryPart+"&emailid=";		
				}
				
				// Sends one POST per comma-separated user. Tokens are not trimmed before encoding,
				// so " b" is sent with a leading '+'.
				if(usersId != null && !usersId.trim().equals(""))
				{
					StringTokenizer tokens = new StringTokenizer(usersId,",");
					while(tokens.hasMoreTokens())
					{
						String eachData = tokens.nextToken();
						if(!eachData.trim().equals(""))
						{
							// An empty reply (getURLResponse returns "" after an exception) also
							// counts as an error, since checkErrorInResponse cannot parse it.
							String resString = getURLResponse(urlStr+encode(eachData),"POST","");
							if(checkErrorInResponse(resString))
							{
								// Builds a comma list of users whose cancel failed; with "a,b,c"
								// where a and c fail, the result is "a,c". An exception mid-loop
								// returns only the failures gathered so far.
								if(!notAvailableUsersId.trim().equals(""))
								{
									notAvailableUsersId+=",";
								}
								notAvailableUsersId+=eachData;		
							}
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			System.out.println("ZohoUtil:cancelShare::docId:"+docId+"******* docType:"+docType+"********* usersId:"+usersId+"***");
			e.printStackTrace();
		}
		return notAvailableUsersId;	
	}
	
	
//********************************** Method to share the sheet document ******************************************
	
	public static String shareSheetDoc(String ticket, String readOnlyUsersId, String editableUsersId, String docId, String userName)
	{
		
		System.out.println("ZohoUtil:shareSheetDoc:readOnlyUsers:"+readOnlyUsersId+"*****editUsers:"+editableUsersId+"****docId:"+docId+"********userName:"+userName);
		// Unlike writer/show, sheet sharing sends both user lists in a single request.
		String urlStr = shareSheetDocURL+docId+"?apikey="+API_KEY+"&ticket="+ticket;
		String responseStr;
		String notAvailableUsers = "";
		// Result shape is [{"type":"sheet"},<service reply>,{"nonRegisteredUsers":""}]; the reply
		// is inserted verbatim, so the whole string is valid JSON only when the service replies
		// with JSON.
		String returnVal = "[{\"type\":\"sheet\"},";
		if(readOnlyUsersId != null && !readOnlyUsersId.trim().equals(""))
		{
			urlStr = urlStr+"&readOnlyUsers="+encode(readOnlyUsersId);
		}
		if(editableUsersId != null && !editableUsersId.trim().equals(""))
		{
			urlStr = urlStr+"&readWriteUsers="+encode(editableUsersId);	
			System.out.println("ZohoUtil:shareSheetDoc:URL::"+shareSheetDocURL+docId);
		}
		
		// With no users at all, no request is made and the array is just
		// [{"type":"sheet"},{"nonRegisteredUsers":""}].
		if((readOnlyUsersId != null&&!readOnlyUsersId.trim().equals(""))||(editableUsersId != null&&!editableUsersId.trim().equals("")))
		{
			responseStr = getURLResponse(urlStr,"POST","");
			// notAvailableUsers is not added to anywhere in this method, so the last object always
			// carries an empty string.
			returnVal = returnVal+responseStr+",{\"nonRegisteredUsers\":\""+notAvailableUsers+"\"}]";
		}	
		else
		{
			returnVal = returnVal+"{\"nonRegisteredUsers\":\""+notAvailableUsers+"\"}]";	
		}
		System.out.println("ZohoUtil:shareSheetDoc:"+returnVal);
		return returnVal;
	}

//******************************* Method to share the Writer or Show document ********************************

	public static String shareWriterShowDoc(String ticket, String readOnlyUsers, String editableUsers, String docId, String userName,String docType)
	{
		System.out.println("ZohoUtil:shareWriterShowDoc:readOnlyUsers:"+readOnlyUsers+"**editUsers:"+editableUsers+"*****docId:::::"+docId+"****userName:"+userName+"***docType:"+docType+"*");
		String returnVal = "";
		String urlToRead = ""; 
		// Only "document" and "presentation" set a base URL and type prefix; the writer variant
		// also asks the service to send an email.
		if(docType.equals("document"))
		{
			urlToRead = shareWriterDocURL+docId+"?apikey="+API_KEY+"&ticket="+ticket+"&sendemail=true";
			returnVal = "[{\"type\":\"writer\"},";
		}
		else if(docType.equals("presentation"))
		{
			urlToRead = shareShowDocURL+docId+"?apikey="+API_KEY+"&ticket="+ticket;
			returnVal = "[{\"type\":\"show\"},";
		}
		String notAvailableUsers = "";
		// Read-only and editable users go in separate POSTs that differ only in allowtowrite. Each
		// reply is wrapped in its own object, e.g.
		// [{"type":"show"},{"readonly":R},{"edit":E},{"nonRegisteredUsers":""}].
		if(readOnlyUsers != null && !readOnlyUsers.trim().equals(""))
		{
			System.out.println("ZohoUtil:shareWriterShowDoc:readonlyusers:"+readOnlyUsers+"**notAvailableUsers::"+notAvailableUsers+"**");
			String readOnly = readOnlyUsers;
			if(readOnly != null && !readOnly.trim().equals(""))
			{
				String urlStr = "";
				urlStr = urlToRead+"&shareto="+encode(readOnly)+"&allowtowrite=false";
				String responseForReadOnly = getURLResponse(urlStr,"POST","");
				returnVal = returnVal+"{\"readonly\":"+responseForReadOnly+"},";
			}
		}	
		if(editableUsers != null && !editableUsers.trim().equals(""))
		{
			String edit = editableUsers; 
			if(edit != null && !edit.trim().equals(""))
			{	
				String urlStr = "";
				urlStr = urlToRead+"&shareto="+encode(edit)+"&allowtowrite=true";
				String responseForEdit = getURLResponse(urlStr,"POST","");
				returnVal = returnVal+"{\"edit\":"+responseForEdit+"},";
			}
		}	
		returnVal = returnVal+"{\"nonRegisteredUsers\":\""+notAvailableUsers+"\"}]";
		System.out.println("ZohoUtil:shareWriterShowDoc:"+returnVal);
		return returnVal;
	}

//****************************************** Method to get the shared documents ******************************

	public static String getSharedDoc(String ticket)
	{
		// Get the Shared writer Documents List.
		String writerDocsList = getSharedDocsList(ticket,getSharedWriterDocsURL);
		// Get the Shared sheet Documents List.
		String sheetDocsList = getSharedDocsList(ticket,getSharedSheetDocsURL);
		// Get the Shared Show Documents List.
		String showDocsList = getSharedDocsList(ticket,getSharedShowDocsURL);	
		
		// Same merge as getCompleteDocs, so a failed service shows up as an ErrorResponseFor
		// element rather than an exception.
		return mergeAllResponsesInXMLForm(writerDocsList,sheetDocsList,showDocsList);
	}


//********************************** Get the List of Document of each type and it takes frompoint and limit arguments *********************
	
	// Get the Shared Document Details list
	public static String getSharedDocsList(String ticket,String listURL)
	{		
		String docs = "";
		// Passing null for start and limit makes getCompleteURL return listURL plus ticket with no
		// paging parameters.
		String docDetailsURL = getCompleteURL(listURL,ticket,null,null);
		
		docs = getURLResponse(docDetailsURL, "GET", null);
		return docs;
	}
	
	/**
	 * The same fromPoint and limit apply to each service separately, so with limit 20 the merged
	 * result can hold up to 60 entries.
	 */
	public static String getCompleteDocs(String ticket,String fromPoint, String limit)
	{
		String writerDocsList = getWriterDocsList(ticket,fromPoint,limit);
		String sheetDocsList = getSheetsDocsList(ticket,fromPoint,limit);
		String showDocsList = getShowsDocsList(ticket,fromPoint,limit);
		return mergeAllResponsesInXMLForm(writerDocsList,sheetDocsList,showDocsList);	
	}
	
	// Get the Writer Document Details list
	public static String getWriterDocsList(String ticket,String fromPoint, String limit)
	{
		String docs = "";
		String docDetailsURL = getCompleteURL(writerGetDocsURL,ticket,fromPoint,limit);
		docs = getURLResponse(docDetailsURL,"GET",null);
		return docs;
	}

	// Get the Sheet Document Details list
	public static String getSheetsDocsList(String ticket,String fromPoint, String limit)
	{
		String docs = "";
		String docDetailsURL = getCompleteURL(sheetGetDocsURL,ticket,fromPoint,limit);
		docs = getURLResponse(docDetailsURL,"GET",null);
		return docs;
	}

	// Get the Show Document Details list
	public static String getShowsDocsList(String ticket,String fromPoint, String limit)
	{
		String docs = "";
		String docDetailsURL = getCompleteURL(showGetDocsURL,ticket,fromPoint,limit);
		docs = getURLResponse(docDetailsURL,"GET",null);
		return docs;
	}

	private static String getCompleteURL(String listURL, String ticket, String fromPoint, String limit)
	{
		// Example: fromPoint "10", limit "20" and ticket T give
		// ...&ticket=T&start-from=10&limit=20. Blank or null values are left out, and none of the
		// values are URL-encoded.
		String url = listURL+ticket;
		if(fromPoint != null && !fromPoint.trim().equals(""))
		{
			url = url+"&start-from="+fromPoint;
		}
		if(limit != null && !limit.trim().equals(""))
		{
			url = url+"&limit="+limit;
		}
		return url;
	}
	
//***************************************** Method to get the response from the url *********************************

	public static String getURLResponse(String urlStr, String method,String arguments)
	{
		String retVal = "";
		try
		{
			// The first three arguments are passed as empty strings. Any exception is printed and
			// turns into an empty result, which callers then treat as an error reply.
			retVal = URLDataHandler.getDataFromURL("","","",arguments,urlStr,method);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return retVal;
	}

	// A value for a query string, form-encoded; null stays null
	public static String encode(String value)
	{
		try
		{
			// UTF-8 is a charset every Java platform must support, so the catch only wraps the
			// checked exception. Spaces become '+' and commas become %2C.
			return value == null ? null : URLEncoder.encode(value, "UTF-8");
		}
		catch(Exception e)
		{
			throw new RuntimeException(e);
		}
	}


//******************************************* Method to merge all the responses into XML *****************************

	public static String mergeAllResponsesInXMLForm(String writerDocs,String sheetDocs, String showDocs)
	{

		String xmlString = "";
		try
		{
			Document docToAddNodes = null;
			Element rootElement = null;
			String errorServices="";
			// A blank key short-circuits all three replies: none is parsed, and the error element
			// carries a configuration message instead of service names.
			if(API_KEY == null||API_KEY.trim().length()<=0)
			{
				errorServices="Invalid API Key configured.Congigure a valid API key in userSettings.conf and try";
			}
			else{	
				// The first reply that passes checkErrorInResponse becomes the base document.
				// Later good replies have the first child of their result element grafted under
				// the base root's first child, which checkErrorInResponse has already shown is the
				// result element.
				if(writerDocs != null && !checkErrorInResponse(writerDocs))
				{
					docToAddNodes = getBaseDocument(writerDocs);
					rootElement = docToAddNodes.getDocumentElement();
				}
				else
				{
					// Failed services build a comma list in fixed order; writer and show failing
					// give "Documents,Presentations".
					errorServices="Documents";
				}
				if(sheetDocs != null && !checkErrorInResponse(sheetDocs))
				{
					if(docToAddNodes != null)
					{
						// getFirstChildNode returns a node owned by another Document, so it must
						// be imported before it can be appended here.
						Node res = docToAddNodes.importNode(getFirstChildNode(sheetDocs),true);
						rootElement.getFirstChild().appendChild(res);
					}
					else
					{				
						docToAddNodes = getBaseDocument(sheetDocs);
						rootElement = docToAddNodes.getDocumentElement();
					}
				}
				else
				{
					errorServices=errorServices.equals("")?"Workbooks":errorServices+",Workbooks";
				}			
				if(showDocs != null && !checkErrorInResponse(showDocs))
				{
					if(docToAddNodes != null)
					{
						Node res = docToAddNodes.importNode(getFirstChildNode(showDocs),true);
						rootElement.getFirstChild().appendChild(res);
					}
					else
					{
						docToAddNodes = getBaseDocument(showDocs);
						rootElement = docToAddNodes.getDocumentElement();		 
					}	
				}
				else
				{
					errorServices=errorServices.equals("")?"Presentations":errorServices+",Presentations";
				}
			}
	
			if(!errorServices.equals(""))
			{
				// When every service failed, a bare response root is created so the error element
				// still has a parent.
				if(docToAddNodes == null)
				{
					docToAddNodes = createDocumentForErrorResp();
					rootElement = docToAddNodes.getDocumentElement();	
				}
				rootElement.appendChild(docToAddNodes.importNode(getErrorResponseElement(errorServices,docToAddNodes),true));	
			}
			// Only the root element is serialised, so the caller gets one XML string; on any
			// exception the result stays "".
			xmlString = getEquivalentStringForXMLNode(rootElement);	
		}
		catch(Exception e)
		{
			System.out.println("ZohoUtil::: mergeAllResponsesInXMLForm::"+xmlString+"*****writer*"+writerDocs+"***sheet**"+sheetDocs+"****show*"+showDocs);
			e.printStackTrace();
		}
		return xmlString;
	}
	
	private static Document createDocumentForErrorResp()
	{
		// Returns null if the parser cannot be configured; mergeAllResponsesInXMLForm would then
		// fail on the null root and fall back to "".
		Document document = null;
		try
		{
			DocumentBuilderFactory docFact = DocumentBuilderFactory.newInstance();
			document = docFact.newDocumentBuilder().newDocument();
			Element root = document.createElement("response");
			document.appendChild(root);
		}
		catch(Exception e)
		{
			System.out.println("ZohoUtil:createDocumentForErrorResp:Exception while creating new document for error response");
			e.printStackTrace();
		}
		return document;
	}
	
	private static Element getErrorResponseElement(String serviceName,Document document)throws Exception
	{
		Element errorElement = null;
		try
		{
			// Produces an element like <ErrorResponseFor services="Documents,Workbooks"/>. It is
			// created in the target document, so the caller's importNode copies a node that
			// already belongs there.
			errorElement = document.createElement("ErrorResponseFor");
			errorElement.setAttribute("services",serviceName);
		}
		catch(Exception e)
		{
			System.out.println("ZohoUtil:getErrorResponseElement:Excepion while forming error response element");
			System.out.println("ZohoUtil:getErrorResponseElement::errorString:"+serviceName+"** Element:"+errorElement);
			throw e;
		}
		return errorElement;
	}

	private static String getEquivalentStringForXMLNode(Element rootElement)
	{

		String retVal = "";
		try
		{
			Source source = new DOMSource(rootElement);
			StringWriter stringWriter = new StringWriter();
			Result result = new StreamResult(stringWriter);
			// A Transformer with no stylesheet copies the DOM unchanged into the StringWriter.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.transform(source, result);
			retVal = stringWriter.toString();
		}
		catch(Exception e)
		{		
			e.printStackTrace();
		}
		return retVal;
	}
	
	public static Document getBaseDocument(String docStr)
	{
		Document doc = null;
		try
		{
			DocumentBuilderFactory docFact = DocumentBuilderFactory.newInstance();
			// Responses come from a remote service, so external entities are not resolved
			docFact.setFeature("http://xml.org/sax/features/external-general-entities", false);
			docFact.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			docFact.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			docFact.setExpandEntityReferences(false);
			DocumentBuilder docBuilder = docFact.newDocumentBuilder();
			// Any parse failure, including an empty or non-XML string, is logged and returns null,
			// so callers must expect null.
			doc = docBuilder.parse(new InputSource(new StringReader(docStr)));
		}
		catch(Exception e)
		{
			System.out.println("ZohoUtil:: getDocumentElement::"+docStr);
			e.printStackTrace();
		}
		return doc;
	}
//Method to get the results child element from the response
	private static Element getFirstChildNode(String str)
	{	
		Element res = null;
		try
		{
			Document baseDoc = getBaseDocument(str);
			// Takes the first "result" element anywhere under the root and deep-clones it, then
			// returns that clone's first child. A text node there fails the cast, and like any
			// other failure the method returns null.
			Node resNode = baseDoc.getDocumentElement().getElementsByTagName("result").item(0);
			Node copyNode = resNode.cloneNode(true);
			res = (Element)copyNode.getFirstChild();	
		}
		catch(Exception e)
		{
			System.out.println("ZohoUtil:: getFirstChildNode::XMLSTRING::"+str+"     "+" Resultant Element::::::"+res);
			e.printStackTrace();
		}
		return res;		
	}
	
	
//******************************************** Method to get the editor URL ****************************************
	
	public static String getEditorURL(String docType, String docId, String shareId, boolean isShared, String ticket)
	{	
		String urlStr = "";

		// shareId and isShared do not affect the URL; only the three known docTypes give a
		// non-empty result, and the writer editor URL carries no ticket.
		if(docType.equals("document"))
		{
			urlStr = writerEditorURL+"docId="+docId;
		}
		else if(docType.equals("workbook"))
		{
			urlStr = sheetEditorURL+"&docid="+docId+"&ticket="+ticket;
		}
		else if(docType.equals("presentation"))
		{
			urlStr = showEditorURL+"P_ID="+docId+"&TP=true&ticket="+ticket;
		}
		return urlStr;
	}


//********************************************** Method to get the document content **********************************
	
	public static String getDocumentContent(String docType, String docId, String shareId, String ticket)
	{
		String resString = "";
		// Only writer documents have a content fetch here; other types return "".
		if(docType.equals("document"))
		{
			String url = writerDocContentURL+docId+"?apikey="+API_KEY+"&ticket="+ticket;
			resString = getURLResponse(url, "GET", null);
		}
		return resString;
	}
	
//********************************************* Get the Sheet Preview URL *********************************************************	
	
	public static String getSheetPreviewURL(String docType, String docId, String shareId, String ticket)
	{
		// docId and ticket are appended without encoding.
		String previewURL = sheetPreviewURL+docId+"&ticket="+ticket;
		return previewURL ;  
	}
		
	private static List parseSheetsName(String element)
	{
		List sheetNameList = new ArrayList();
		try
		{
			Element rootElement = getFirstChildNode(element);
			// Collects the name attribute of every sheet element under the first child of the
			// result element, in document order. After a failure the list holds only the names
			// read before it.
			NodeList list = rootElement.getElementsByTagName("sheet");
			int size = list.getLength();
			for(int i=0;i<size;i++)
			{
				Element res = (Element)list.item(i);
				sheetNameList.add(res.getAttribute("name"));
			}
		}
		catch(Exception e)
		{
			System.out.println("ZohoUtil: parseSheetsName:: SheetNames::"+sheetNameList);
			e.printStackTrace();
		}
		return sheetNameList;
	}
	
//******************************************* Getting the URL To Create a new Document *****************************************************	
public static String getNewDocURL(String docType,String ticket)
	{
		String urlStr = "";
		try
		{
			// The writer URL needs no ticket, while sheet and show URLs already carry a query
			// string, hence the "&".
			if(docType.equals("document"))
			{
				urlStr = newWriterURL;
			}
			else if(docType.equals("workbook"))
			{
				urlStr = newSheetURL+"&ticket="+ticket;
			}
			else if(docType.equals("presentation"))
			{
				urlStr = newShowURL+"&ticket="+ticket;
			}
		}
		catch(Exception e)
		{
			System.out.println("ZohoUtil:getNewDocURL:URL:"+urlStr);
			e.printStackTrace();
		}
		return urlStr;	
	}	


//***************************************** Method to delete the document *****************************************************
	
	public static boolean deleteDoc(String docId,String docType,String apiTicket)
	{
		boolean isDeleted = false;
		// The document is trashed first, and the delete request is sent only if that succeeds; a
		// failed trash returns false with no delete call.
		boolean isThrashed = thrashDocument(docId,docType,apiTicket);
		if(!isThrashed)
		{
			System.out.println("ZohoUtil:thrashDocument::Unable to thrash the document with ID:"+docId+".So not processing further to delete the Document");
			return isDeleted;
		}
		String queryPart = docId+"?apikey="+API_KEY+"&ticket="+apiTicket;
		String urlStr = "";
		// An unknown docType leaves the base empty, so only the id and query part are requested.
		if(docType.equals("document"))
		{
			urlStr = deleteWriterDocUrl;
		}
		else if(docType.equals("workbook"))
		{
			urlStr = deleteSheetDocUrl;
		}
		else if(docType.equals("presentation"))
		{
			urlStr = deleteShowDocUrl;
		}
		urlStr = urlStr+queryPart;
		String resString = "";
		try
		{
			resString = getURLResponse(urlStr,"POST","");
			// Success means the reply parses and its root's first child is a result element.
			isDeleted = !checkErrorInResponse(resString);
		}
		catch(Exception e)
		{
			System.out.println("ZohoUtil:: deleteDoc::DocId:"+docId+"***DocType:"+docType);
			System.out.println("ZohoUtil::deleteDoc::RESPONSE::"+resString+"******** ReturnValue:"+isDeleted);
			e.printStackTrace();
		}
		return isDeleted;
	}

//**************************************** Method to thrash the document ***************************************************
	
	public static boolean thrashDocument(String docId,String docType,String apiTicket)
	{
		boolean isThrashed = false;
		String queryPart = docId+"?apikey="+API_KEY+"&ticket="+apiTicket;
		String urlStr = "";
		if(docType.equals("document"))
		{
			urlStr = thrashWriterDocUrl;
		}
		else if(docType.equals("workbook"))
		{
			urlStr = thrashSheetDocUrl;
		}
		else if(docType.equals("presentation"))
		{
			urlStr = thrashShowDocUrl;
		}
		urlStr = urlStr+queryPart;
		String resString = "";
		try
		{
			resString = getURLResponse(urlStr,"POST","");
			// A null reply is also counted as trashed, so deleteDoc goes on to the delete request
			// in that case.
			if(resString != null && !checkErrorInResponse(resString))
			{
				isThrashed = true;
			}
			else if(resString == null)
			{
			 isThrashed = true;
			}
		 }
			catch(Exception e)
			{
				System.out.println("ZohoUtil: thrashDocument:DocID:"+docId+"** DocType:"+docType);
				System.out.println("ZohoUtil: thrashDocument:RESPONSE::"+resString+"** IsThrashed:"+isThrashed);
				e.printStackTrace();
			}
		return isThrashed;
	}

//**************************************** Check whether error occurs in the response ************************************** 
	
	public static boolean checkErrorInResponse(String docStr)
	{
		// Starts as true, so every failure path reports an error: an unparsable or empty string
		// (null document), a first child that is a text node (failed cast), or a root with no
		// children.
		boolean isError = true;
		try
		{
			Document doc = getBaseDocument(docStr);
			Node node = doc.getDocumentElement().getFirstChild();
			Element res = (Element)node;
			String tagName = res.getTagName();
			// Only the root's first child is checked: <response><result>… passes, while
			// <response><error>… is logged and fails.
			if(tagName.equals("result"))
			{
				isError = false;			
			}
			else
			{
			 	System.out.println("ZohoUtil:checkErrorInResponse:"+docStr);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return isError; 
	}
	
//************************************************ Method to get the Document Count ****************************************************
	
	public static String getDocCountResponse(String docType, String apiTicket)
	{
		String resString = "";
		try
		{
			String urlStr = "";
			if(docType.equals("document"))
			{
				urlStr = writerDocsCountURL;	
			}
			else if(docType.equals("workbook"))
			{
				urlStr = sheetDocsCountURL;
			}
			else if(docType.equals("presentation"))
			{
				urlStr = showDocsCountURL;
			}
			// Unknown docType yields just "apikey=...&ticket=...", with no endpoint in front.
			urlStr = urlStr+"apikey="+API_KEY+"&ticket="+apiTicket;
			resString = getURLResponse(urlStr, "GET", null);
		}
		catch(Exception e)
		{
			System.out.println("ZohoUtil:getDocCountResponse:DocType:"+docType+"*");
			e.printStackTrace();
		}
		return resString;			
	}


	public static String handleSpecialChars(String originalStr)
	{
		String retStr = originalStr;
		// Every apostrophe gets a backslash in front, e.g. O'Neil becomes O\'Neil. In the
		// replacement string a double backslash stands for one literal backslash. A null argument
		// throws NullPointerException.
		if(originalStr.indexOf("'") != -1)
		{
			retStr = originalStr.replaceAll("\'", "\\\\'");
		}
		return retStr;
	}
	

    public static void rollBack(Connection con)
    {
     try
     {
       // Failures, including a null connection, are printed and not rethrown, so callers cannot
       // tell whether the rollback happened.
       con.rollback();
     }
     catch(Exception e)
     {
      System.out.println("Exception while connection rollback  from ZohoUtil.rollBack "+e.getMessage());
       e.printStackTrace();
     }
    }


    public static void close(Connection con)
    {
    try
    {
       // As with rollBack, errors are only logged.
       con.close();
    }
    catch(Exception e)
    {
     System.out.println("Exception while closing connection from ZohoUtil.close "+e.getMessage());
      e.printStackTrace();
    }
 }

// To return proxy details defined in userSettings.conf file
 
 public static Properties getProxyDetails()
 {
 	// Returns the Properties object that URLDataHandler hands back, the same settings API_KEY was
 	// read from.
 	return URLDataHandler.getUserSettings();
 }

 //To return stylesheet file name. Defined in userSettings.conf file

 public static String getStyleSheet()
 {
 	String returnValue = URLDataHandler.getUserProperty("stylesheet");
    // A missing or blank stylesheet setting falls back to "styles.css".
    if(returnValue == null || returnValue.trim().length()<=0)
    	{
    		returnValue = "styles.css";
	}
   	return returnValue;
 }

 public static String getUserDetails(String userIdUrl)
 {
	// The caller provides the full URL; it is sent as a POST with an empty body and the raw reply
	// is returned.
	String resp = getURLResponse(userIdUrl,"POST","");
 	System.out.println("ZohoUtil:getUserDetails::"+userIdUrl+"response:"+resp);
	return resp;
 }


	 public static String getAPIKey()
	 {
		// Returns the key as read when the class loaded, which may be null if it was not
		// configured.
		return API_KEY;
	 }
	
}
