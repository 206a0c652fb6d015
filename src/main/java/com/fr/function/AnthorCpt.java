/*
 * Builds the report template served for a request, either as a per-user copy for direct printing
 * or as a per-workflow-step copy whose form widgets and toolbar buttons are disabled, hidden or
 * removed according to the task's role permissions. createReport picks the path from the request
 * parameters, copies or rewrites the source template into the cache folder, and loads the result
 * through readCacheTemplateWorkBook. validateAuthor edits the parsed XML before it is saved, and
 * validateBgColor recolours required cells on the loaded workbook, which
 * writeCacheTemplateWorkBook then stores back. When no cached copy is produced, the template is
 * read straight from the reportlets folder.
 */
package com.fr.function;

import com.fr.base.Env;
import com.fr.base.FRContext;
import com.fr.base.Style;
import com.fr.base.background.ColorBackground;
import com.fr.base.io.XMLEncryptUtils;
import com.fr.general.FRLogManager;
import com.fr.general.Inter;
import com.fr.general.ModuleContext;
import com.fr.io.TemplateWorkBookIO;
import com.fr.main.TemplateWorkBook;
import com.fr.main.impl.WorkBook;
import com.fr.report.cell.TemplateCellElement;
import com.fr.report.elementcase.TemplateElementCase;
import com.fr.report.module.EngineModule;
import com.fr.stable.StringUtils;
import com.fr.web.WebletException;
import com.fr.web.core.Reportlet;
import com.fr.web.request.ReportletRequest;
import com.gtis.config.AppConfig;
import com.gtis.plat.service.SysAuthorService;
import com.gtis.plat.service.SysRequiredFieldsService;
import com.gtis.plat.service.SysTaskService;
import com.gtis.plat.service.SysWorkFlowInstanceService;
import com.gtis.plat.vo.PfActivityVo;
import com.gtis.plat.vo.PfPartitionInfoVo;
import com.gtis.plat.vo.PfTaskVo;
import com.gtis.plat.vo.PfWorkFlowInstanceVo;
import com.gtis.spring.Container;
import com.gtis.web.SessionUtil;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

public class AnthorCpt extends Reportlet{
	
	/**
	 * Folder name under the environment path that holds cached templates; it is also the folder
	 * argument to the Env readBean and writeBean calls, so cache file names are given relative to
	 * it.
	 */
	public static final String CACHE_PATH="cache";
	SysAuthorService sysAuthorService=(SysAuthorService)Container.getBean("SysAuthorService");
	SysWorkFlowInstanceService sysWorkFlowInstanceService=(SysWorkFlowInstanceService)Container.getBean("SysWorkFlowInstanceService");
	SysTaskService sysTaskService=(SysTaskService)Container.getBean("TaskService");
	/**
	 * Looked up only when a request carries ywType; once set it stays on this instance, so later
	 * requests on the same instance with a blank ywType still reach the required-field colouring
	 * step.
	 */
	SysRequiredFieldsService sysRequiredFieldsService = null;
	
    /**
     * Each request parameter becomes an empty string when absent, and the literal text "null" also
     * counts as missing for printTag, taskid, proid and wiid. Any exception is printed, and the
     * method returns whatever workbook it had at that point, which may be null.
     */
    public TemplateWorkBook createReport(ReportletRequest reportletRequest) throws WebletException {
		TemplateWorkBook workbook = null;
        Env oldEnv = FRContext.getCurrentEnv();
        String cpturl =  reportletRequest.getParameter("cpturl")==null?"":reportletRequest.getParameter("cpturl").toString();
        String taskid = reportletRequest.getParameter("taskid")==null?"":reportletRequest.getParameter("taskid").toString();        
        String proid =  reportletRequest.getParameter("proid")==null?"":reportletRequest.getParameter("proid").toString();     
        String pro_id =  reportletRequest.getParameter("pro_id")==null?"":reportletRequest.getParameter("pro_id").toString();        
        String rid =  reportletRequest.getParameter("rid")==null?"":reportletRequest.getParameter("rid").toString();  
        String ywType=  reportletRequest.getParameter("ywType")==null?"":reportletRequest.getParameter("ywType").toString();
        String wiid = reportletRequest.getParameter("wiid")==null?"":reportletRequest.getParameter("wiid").toString();  
        String  isYqlxx = reportletRequest.getParameter("isYqlxx")==null?"":reportletRequest.getParameter("isYqlxx").toString();  
        
        //直接打印cpt标志
        String printTemplateTag = reportletRequest.getParameter("printTag")==null?"":reportletRequest.getParameter("printTag").toString(); 
		try{
			// Print path: it needs a logged-in user and keeps one cache copy per user and
			// template, keyed by user id.
			if(StringUtils.isNotBlank(printTemplateTag)&&!"null".equals(printTemplateTag)){
				String userId = "";
				if(SessionUtil.getCurrentUser()!=null){
					userId=SessionUtil.getCurrentUser().getId();
				}						
				if(StringUtils.isNotBlank(userId)){
						// Slashes are turned into backslashes so the later lastIndexOf("\\")
						// splits folder from name; e.g. "a/b/form" gives relativePath "a\b",
						// cptName "form" and the cache file cache\a\b\<userId>_form.cpt.
						if(cpturl.indexOf("/")>-1){
							cpturl = cpturl.replace("/", "\\");
						}
						String relativePath = "";
						if(cpturl.indexOf("\\")>-1){
							relativePath = cpturl.substring(0,cpturl.lastIndexOf("\\"));
						}
						
						String cptName = cpturl.substring(cpturl.lastIndexOf("\\")+1,cpturl.length());
						String cacheFileName = userId+"_"+cptName+".cpt";//用用户id创建缓存
						File file = new File(oldEnv.getPath()+"\\"+CACHE_PATH+"\\"+relativePath+"\\"+cacheFileName);
						String sourceFilePath="";
						if(cpturl.indexOf("\\")>-1){
							sourceFilePath = oldEnv.getPath()+"\\reportlets"+"\\"+cpturl;
						}else{
							sourceFilePath = oldEnv.getPath()+"\\reportlets"+"\\"+cpturl;
						}
					    File sourceFile =new File(sourceFilePath+".cpt");
					    // Both paths must resolve inside their base folders before anything is
					    // copied; a cpturl that climbs out with .. raises FileNotFoundException,
					    // which the catch below prints.
					    checkInFolder(sourceFile,oldEnv.getPath()+"\\reportlets");
					    checkInFolder(file,oldEnv.getPath()+"\\"+CACHE_PATH);
					    
						File filePath =new File(oldEnv.getPath()+"\\"+CACHE_PATH+"\\"+relativePath+"\\");
						if(!filePath.exists())
						  filePath.mkdirs();
						
						// An existing copy is reused as it is, so later edits to the source
						// template do not reach this user's cache until the file is removed.
						if(!file.exists()){			
							FileUtils.copyFile(sourceFile, file);
						}
					// The name is relative to the cache folder, because readCacheTemplateWorkBook
					// reads from CACHE_PATH.
					workbook = readCacheTemplateWorkBook(oldEnv,relativePath+"\\"+cacheFileName);		
				}
			}else{
				// Workflow path: it runs only when both proid and taskid are present. A given wiid
				// selects the workflow instance directly; otherwise the instance is looked up by
				// proid.
				if(StringUtils.isNotBlank(proid)&&StringUtils.isNotBlank(taskid)&&!taskid.equals("null")&&!proid.equals("null")){
					//获取流程实例
					PfWorkFlowInstanceVo wfInstanceVo=null;
					if(StringUtils.isNotBlank(wiid)&&!wiid.equals("null")){
						wfInstanceVo=sysWorkFlowInstanceService.getWorkflowInstance(wiid);
					}else{
						wfInstanceVo=sysWorkFlowInstanceService.getWorkflowInstanceByProId(proid);
					}
					String wfDfid=wfInstanceVo.getWorkflowDefinitionId();
					//获取活动定义ID
					PfTaskVo pfTask=sysTaskService.getTask(taskid);
					String activityDefinitionId="";
					if(pfTask!=null){
						String activityId = pfTask.getActivityId();
						PfActivityVo pfActivityVo = sysTaskService.getActivity(activityId);
						if(pfActivityVo!=null){
							activityDefinitionId = pfActivityVo.getActivityDefinitionId();
						}
					}	
					// Without an activity definition id no cache is made, and the plain template
					// is read at the end instead.
					if(StringUtils.isNotBlank(activityDefinitionId)){					
					if(cpturl.indexOf("/")>-1){
						cpturl = cpturl.replace("/", "\\");
					}
					//缓存文件
					String mulCpt = "";
					if(cpturl.indexOf("\\mul\\")>-1){
						mulCpt = "mul_";
					}
					String cptName = cpturl.substring(cpturl.lastIndexOf("\\")+1,cpturl.length());
					if(isYqlxx != null&&isYqlxx.equalsIgnoreCase("true")){
						cptName = "y"+cptName;
					}
						// The cache key joins workflow definition, activity definition, role,
						// project and template; e.g. cpturl "a/mul/form" with isYqlxx true gives
						// mulCpt "mul_", cptName "yform" and, for ids W, A, R, P, the file
						// W_A_R_P_mul_yform.cpt. The "y" prefix also changes the cptName passed to
						// validateBgColor.
						String cacheFileName = wfDfid+"_"+activityDefinitionId+"_"+rid+"_"+proid+"_"+mulCpt+cptName+".cpt";
						File file = new File(oldEnv.getPath()+"\\"+CACHE_PATH+"\\"+cacheFileName);
						checkInFolder(new File(oldEnv.getPath()+"\\reportlets\\"+cpturl+".cpt"),oldEnv.getPath()+"\\reportlets");
						checkInFolder(file,oldEnv.getPath()+"\\"+CACHE_PATH);
						File filePath =new File(oldEnv.getPath()+"\\"+CACHE_PATH);
						if(!filePath.exists())
						  filePath.mkdirs();
						if(!file.exists()){
							// The reader rejects documents that declare a DOCTYPE. Permissions are
							// applied to the raw XML, which is saved to the cache and then loaded,
							// so the workbook reflects the edited XML.
							SAXReader reader = new SAXReader();
							reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
							Document document = reader.read(oldEnv.readBean(cpturl+".cpt", "reportlets"));
							validateAuthor(taskid,rid,document);
							saveDocument(document,oldEnv.getPath()+"\\"+CACHE_PATH+"\\",cacheFileName);
							workbook = readCacheTemplateWorkBook(oldEnv,cacheFileName);		
							
							if(StringUtils.isNotBlank(ywType)){//获取到ywType不为空时，获取bean
								sysRequiredFieldsService = (SysRequiredFieldsService)Container.getBean(ywType);
							}
							
				                // The cache file is deleted before recolouring and written again
				                // from the edited workbook, so the stored copy carries both the
				                // permission edits and the required-field colours.
				                if(sysRequiredFieldsService != null){
				                	new File(oldEnv.getPath()+"\\"+CACHE_PATH+"\\"+cacheFileName).delete();
									TemplateElementCase report = (TemplateElementCase) workbook.getTemplateReport(0);
									validateBgColor(wfDfid,activityDefinitionId,cptName,report,proid);
									writeCacheTemplateWorkBook(oldEnv,workbook,cacheFileName);
				                }
						}else{
							// A copy built earlier is reused without rerunning the permission or
							// colour steps.
							workbook = readCacheTemplateWorkBook(oldEnv,cacheFileName);
						}
				}
			}
			}
			// Fallback when neither path produced a workbook, for example with no logged-in user
			// or no activity definition id.
			if (workbook == null) {
			    workbook = TemplateWorkBookIO.readTemplateWorkBook(oldEnv,cpturl+".cpt");
			}
		} catch (Exception e) {
			    e.printStackTrace();
		}
    	return workbook;
	}
    
    /**
     * Exports the workbook into CACHE_PATH under fileName through the environment. Failures are
     * wrapped by FRLogManager and rethrown, and the write-end declaration runs in every case.
     * Returns true whenever no exception was thrown.
     */
    public static boolean writeCacheTemplateWorkBook(Env env, TemplateWorkBook workbook, String fileName) 
	throws Exception {
	FRLogManager.declareResourceWriteStart(fileName);
	ModuleContext.startModule(EngineModule.class.getName());
	try {
		OutputStream outputStream = env.writeBean(fileName,CACHE_PATH);
		((WorkBook)workbook).export(outputStream);
		outputStream.flush();
		outputStream.close();
		} catch (Exception e) {
			throw FRLogManager.createLogPackedException(e);
		} finally {
			  FRLogManager.declareResourceWriteEnd();
		}
	return true;
	}
    
    
    /**
     * 根据任务和角色获取元素权限，修改模板文档中控件的可用/可见状态，或移除工具栏按钮
     * @param taskId
     * @param rid
     * @param document
     */
	@SuppressWarnings("rawtypes")
	public void validateAuthor(String taskId,String rid,Document document) throws IOException{
		Element root = document.getRootElement();
		// Each entry names an element and an operateType; only types 1 and 2 change anything. An
		// entry that matches neither a cell widget nor a toolbar button is skipped.
		List<PfPartitionInfoVo> lstResult =  sysAuthorService.getTaskFormAuthorList(taskId, "roles", rid);
		if(lstResult!=null&&lstResult.size()>0){
			for (int i = 0; i < lstResult.size(); i++) {
				PfPartitionInfoVo pfPartitionInfoVo = lstResult.get(i);
				String elementName = pfPartitionInfoVo.getElementName();
				int operateType = pfPartitionInfoVo.getOperateType();
				//处理文本域/单复选等控件
				List getNodeList = new ArrayList();
				// Only the first WidgetName whose name attribute equals elementName is taken, so
				// later duplicates in the template keep their settings. The flag goes on the
				// sibling WidgetAttr: 1 sets disabled, 2 sets invisible.
				List textList = root.selectNodes("//WorkBook/Report/CellElementList/C/Widget/WidgetName");
				for (int k = 0; k < textList.size(); k++) {
					Element node = (Element)textList.get(k);
					if(node!=null&&node.attribute("name")!=null&&org.apache.commons.lang.StringUtils.equals(node.attribute("name").getValue(),elementName)){
						getNodeList.add(node);
						break;
					}
				}
				if(getNodeList!=null&&getNodeList.size()>0){
					for (int j = 0; j < getNodeList.size(); j++) {
						Node node = (Node) getNodeList.get(j);
						Node nodeParent = node.getParent();
						Element elementAttr = (Element)nodeParent.selectSingleNode("WidgetAttr");
						if(operateType==1){
							elementAttr.addAttribute("disabled", "true");
						}else if(operateType==2){
							elementAttr.addAttribute("invisible", "true");
						}
					}
				}else{
					//处理按钮控件
					List toolBtnList = root.selectNodes("//WorkBook/ReportWebAttr/WebWriteContent/ToolBars/ToolBarManager/ToolBar/Widget/Text");
					List getToolBtnNodeList = new ArrayList();
					// A toolbar button matches when its Text contains elementName anywhere, not
					// only when it equals it; e.g. "Save" matches a button labelled "Save draft".
					// Only the first such button is taken.
					for (int k = 0; k < toolBtnList.size(); k++) {
						Node node = (Node)toolBtnList.get(k);
						if(node!=null&&org.apache.commons.lang.StringUtils.indexOf(node.getText(), elementName)>-1){
							getToolBtnNodeList.add(node);
							break;
						}
					}
					if(getToolBtnNodeList!=null&&getToolBtnNodeList.size()>0){
						for (Iterator iter = getToolBtnNodeList.iterator(); iter.hasNext();) {
							Element element = (Element) iter.next();
							Element elementParent = element.getParent();
							Element elementTop = elementParent.getParent();
							// For either operate type the whole Widget element is removed from its
							// ToolBar, not merely disabled.
							if(operateType==1||operateType==2){
								elementTop.remove(elementParent);
							}
						}
					}else{
						continue;
					}
				}
			}
		}
	}
	
	/**
	 * Looks up the required field names for this workflow step, template and project, and gives
	 * each cell whose widget name is in that list a background in the colour from the
	 * RequiredField.bgcolor property, or a default when that is blank. The colour is read as hex
	 * after its first character, e.g. "#00ff00" becomes 65280. Any exception, such as a malformed
	 * colour, is printed and ends the loop, leaving cells already coloured as they are.
	 */
	public void validateBgColor(String wfDfid, String activityDefinitionId, String cptName, TemplateElementCase report,String proid)
    {    	
    	try {
			List<String> elementList = sysRequiredFieldsService.getResourceRequiredFieldsByResourceName(wfDfid,activityDefinitionId,cptName,proid);
			String color =  AppConfig.getProperty("RequiredField.bgcolor");
			if(StringUtils.isBlank(color)) color = "#fcf7c7";
			if(elementList == null||elementList.size()==0) return;
			Iterator<?> it = report.cellIterator();
			while(it.hasNext())
				{
				TemplateCellElement cell = (TemplateCellElement)it.next();
				// Cells without a widget cannot be required fields and are skipped.
				if(cell.getWidget() == null) continue;
				for(int i =0;i<elementList.size();i++){	
					String elementName = elementList.get(i);
					if(elementName.equals(cell.getWidget().getWidgetName()))
			{	
			Style styleColor = cell.getStyle();
			ColorBackground background = ColorBackground.getInstance(new Color(Integer.parseInt(color.substring(1), 16)));
			styleColor = styleColor.deriveBackground(background);
			cell.setStyle(styleColor);
			}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	 /**
	  * Loads fileName from CACHE_PATH and picks the reader by extension: .cpt files are decoded
	  * with XMLEncryptUtils and read as a WorkBook, while .xls and .xlsx go through the engine's
	  * Excel importers loaded by reflection. Any other extension returns null, as does a null
	  * fileName. A missing file raises FileNotFoundException, which, like every failure here, is
	  * wrapped by FRLogManager and rethrown.
	  */
	 public static TemplateWorkBook readCacheTemplateWorkBook(Env env, String fileName) throws Exception {
			if (fileName == null) {
			            return null;
			        }

			        WorkBook workBook = null;
			        FRLogManager.declareResourceReadStart( fileName);
			        ModuleContext.startModule(EngineModule.class.getName());
			        try {
			            InputStream inputStream = env.readBean(fileName, CACHE_PATH);
			            if (inputStream == null) {
			                throw new FileNotFoundException(Inter.getLocText("NS_exception_noTemplate")+":" + fileName);
			            }

			            //读取的文件格式可能不是cpt
			            if (fileName.endsWith(".cpt")) {
			                workBook = new WorkBook();
			                workBook.readStream(XMLEncryptUtils.decodeInputStream(inputStream));
			            } else if (fileName.endsWith(".xls")) { //也可能是xls和xlsx
			                Class importerClass = Class.forName("com.fr.io.importer.ExcelReportImporter");
			                workBook = (WorkBook) importerClass.getMethod("generateWorkBookByStream", new Class[]{InputStream.class})
			                        .invoke(importerClass.newInstance(), new Object[]{inputStream});
			            } else if (fileName.endsWith(".xlsx")) {
			                Class importerClass = Class.forName("com.fr.io.importer.Excel2007ReportImporter");
			                workBook = (WorkBook) importerClass.getMethod("generateWorkBookByStream", new Class[]{InputStream.class})
			                        .invoke(importerClass.newInstance(), new Object[]{inputStream});
			            }
			            inputStream.close();
			        } catch (Exception e) {
			            throw FRLogManager.createLogPackedException(e);
			        } finally {
			            FRLogManager.declareResourceReadEnd();
			        }

			        return workBook;
			}
	
	 //文件须在目录之内（路径以\拼接）
	 public static void checkInFolder(File file, String folder) throws IOException {
		 // Canonical paths are compared, so .. segments and symbolic links are resolved first, and
		 // the trailing backslash keeps a sibling such as reportlets2 from passing as inside
		 // reportlets. E.g. with folder C:\env\reportlets, reportlets\a\..\..\x.cpt resolves to
		 // C:\env\x.cpt and throws.
		 if(!file.getCanonicalPath().startsWith(new File(folder).getCanonicalPath()+"\\")){
			 throw new FileNotFoundException(file.getPath());
		 }
	 }
	
	 /**
	  * Writes the document with dom4j's XMLWriter to path+name; path must end with a separator,
	  * which createReport supplies.
	  */
	 public void saveDocument(Document doc,String path,String name) throws IOException   
	    {    
	        XMLWriter writer = new XMLWriter(new FileOutputStream(path+name));    
	        writer.write(doc);    
	        writer.close();    
	    } 
	/**
	 * Left empty; createReport takes the template path and parameters from the request instead.
	 */
	public void setTplPath(String tplPath) {
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setParameterMap(Map parameterMap) {
	}

}
