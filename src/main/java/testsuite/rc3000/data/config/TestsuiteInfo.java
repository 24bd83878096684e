package testsuite.rc3000.data.config;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import model.Logging;
import model.Path;
import model.UserAdministration;
import model.servicebook.ServicebookGenerator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Singleton, reads config-file for testcases and provides order of testcases for processing.
 * Methods for accessing values of testcases: order, requirements, exectime, visibility, special filters
 */
public class TestsuiteInfo implements PropertyChangeListener
{

	public static enum Sort {ASC, DESC};
	/**
	 * Built during class initialisation, so it runs before getInstance() can be called. filename
	 * still has its value here only because it is a compile-time constant; if it is computed at
	 * runtime instead, it reads null at this point.
	 */
	private static final TestsuiteInfo instance = new TestsuiteInfo(null);
	/**
	 * Filled for each instance from class directories on the classpath (jar entries are not
	 * scanned), holding simple names with a trailing "Thread" part cut off.
	 */
	public  Vector <String> testcaseNames = TestsuiteInfo.getClasses("testsuite.rc3000.testcases", null); 
	private static final String filename = "testsuite.xml";

	
	//XML-Variables
	private Document file = null;
	private Element testsuiteElement = null;
	/**
	 * Holds only the testcase elements visible to the current session role. It is replaced on
	 * every session change and stays null if the config could not be parsed.
	 */
	private List<?> testcases = null;
	

	//list with testcaseNames, which should be forced
	private Vector<String> testcaseFilter = null;
	
	/**
	 *  Constructor, reads content of testsuite-configfile testsuite.xml into Dokument 'file'
	 * @param forceTestcaseNames List with Strings, which includes testcase-names, which will be forced
	 */
	private TestsuiteInfo(final Vector<String> forceTestcaseNames)
	{
		Logging.getLogger().debug( testcaseNames );
		//get content from @forceTestcaseNames into variable
		this.testcaseFilter = forceTestcaseNames;
		 
		
		// If reading fails, file, testsuiteElement and testcases stay null. getTestcase then
		// returns null and getCountOfTestcases returns -1.
		try
		{
			// Path of testsuite config is marked in Path class
			URL configUrl = this.getClass().getClassLoader().getResource(Path.TESTSUITE_CONFIG+ filename);
			Logging.getLogger().info("configUrl: "+configUrl);
			if (configUrl == null)
				throw new IOException("Resource not found: " + Path.TESTSUITE_CONFIG + filename);
			file = new SAXBuilder().build(configUrl);
		
			//fill root element of xml-file in variable
			testsuiteElement = file.getRootElement();
			
			/* add Listener to be informed for changes of UserAdministration.getInstance().getSession() (implicit)
			 * and react to changes in propertyChange-method */
			UserAdministration.getInstance().addPropertyChangeListener(this);
			// call methods to filter testcases dependent of session of user-logging
			filterTestcasesByUser(UserAdministration.getInstance().getSession());
		}
		catch (final JDOMException e)
		{
			Logging.getLogger().error("Error while reading XML-File",e);
		}
		catch (final IOException e)
		{
			Logging.getLogger().error("Wrong XML-File",e);
		}
	}
	
	
	/**
	 * Return instance
	 * @return instance
	 */
	public static TestsuiteInfo getInstance()
	{
		return instance;
	}
	
	
	/**
	 * Prints complete xml-file on system.out / shell
	 * @throws java.io.IOException
	 */
	public void showTestsuiteXmlFile() throws IOException
	{
		new XMLOutputter(Format.getPrettyFormat()).output(file,System.out);
	}
	
	
	/**
	 * Write Document file after changes new into testsuite.xml-file
	 * @throws IOException
	 */
	private void writeXmlFile() throws IOException
	{
		// Writes to a file path relative to the working directory, while the constructor reads the
		// same name as a classpath resource. Changes are only read back when both resolve to the
		// same file.
		FileOutputStream fos = new FileOutputStream(Path.TESTSUITE_CONFIG + filename);
		try
		{
			new XMLOutputter(Format.getPrettyFormat()).output(file,fos);
		}
		finally
		{
			fos.close();
		}
	}
	
	
	/**
	 * List all testcases, which are labelled in testsuite.xml and return them as List
	 * @return List with all filled names of testcases
	 */
	public List<String> listTestcases(final Sort sort)
	{
		// Shadows the field of the same name. Names come in document order of the role-filtered
		// testcases, and the sort argument is not evaluated.
		List<String> testcaseNames = new ArrayList<String>();
		for (Object tc : testcases)
			Collections.addAll(testcaseNames,((Element)tc).getAttributeValue("name"));

		return testcaseNames;
	}
	
	
	/**
	 * Returns number of testcases in xml-configfile
	 * @return Number of testcases, -1 if no testcases are specified 
	 */
	@Deprecated
	public int getCountOfTestcases()
	{
		if (testcases != null)
		{
			return testcases.size();
		}
		// -1 means the config was never loaded. A loaded config with no visible testcase gives 0.
		return -1;
	}
	
	
	/**
	 * Returns sorted order numbers of all testcases, leaving out testcases whose special
	 * filters are contained in @testcaseFilter, if set
	 * @return Returns List of order-numbers of all testcases
	 */
	public List<Integer> getTestcaseOrderList(List<String> testcaseFilter)
	{
		List<Integer> orderList = new ArrayList<Integer>();

		for (String tc : this.listTestcases(Sort.ASC)) 
		{
			int order = getOrder(tc);
			boolean removeTestcase = false;
			List<String> specials = getSpecial(tc);
	
			// A null or empty filter keeps every testcase. Otherwise one matching specialFilter
			// text is enough to drop a testcase.
			if (testcaseFilter != null && !testcaseFilter.isEmpty())
			{
				for (String s : specials)
				{
					if (testcaseFilter.contains(s))
					{
						removeTestcase = true;
					}
				}
			}
			if (removeTestcase == false)
			{
				orderList.add(order);
				Collections.addAll(orderList);
			}
		}
		// Duplicate order numbers are kept. Example: orders 3, 1, 2 with filter ["X"], where the
		// testcase with order 2 has specialFilter X, give [1, 3].
		Collections.sort(orderList);
		return orderList;
	}
	
	
	/**
	 * Returns testcase-object from testsuite-config by name, which is specified by string @testcaseName
	 * @param testcaseName Name of the testcase (must be specified in config)
	 * @return Testcase-object in config-file
	 */
	private Element getTestcase(String testcaseName)
	{
		// Only the role-filtered testcases are searched. A testcase hidden from the current role
		// therefore gives null here, and -1 or null from the getters.
		if (testcases != null)
		{
	
			for (Object tc : testcases)
			{

				// testcaseName must not be null. When names repeat, the first element in document
				// order wins.
				if (testcaseName.equals(((Element)tc).getAttributeValue("name")))
				{
					return (Element)tc;
				}
			}
		}
		
		return null;
	}
	
	
	/**
	 * Returns order of a testcase, which is specified by @testcaseName
	 * @param testcaseName Name of testcase, which is specified in xml-file
	 * @return Order of @testcaseName, -1 if testcase doesn't exist
	 */
	public int getOrder(String testcaseName) 
	{
		Element tcElement = getTestcase(testcaseName);
		if (tcElement != null)
		{
			// Throws NumberFormatException if the order child is missing or its text is not a
			// plain integer; surrounding whitespace is not trimmed.
			return Integer.parseInt(tcElement.getChildText("order"));
		}
		return -1;
	}
	
	
	/**
	 * Sets a new number for order of @testcaseName in xml-file, writes changes in file
	 * @param testcaseName Name of testcase, which is specified in xml-file
	 * @param orderNumber New number of order, change in xml-file
	 * @return True if successfull, false if testcase doesn't exist
	 * @throws java.io.IOException 
	 */
	@Deprecated
	public boolean setOrder(String testcaseName, int orderNumber) throws IOException
	{
		Element tcElement = getTestcase(testcaseName);
		if (tcElement != null)
		{
			// The new order element is appended at the end. Rewriting the requirements afterwards
			// moves them behind it again, and that call writes the file once before the write
			// below.
			tcElement.removeChild("order");
			Element order = new Element("order");
			order.addContent(Integer.toString(orderNumber));
			tcElement.addContent(order);
			setRequirements(testcaseName,getRequirements(testcaseName));
			writeXmlFile();
			return true;
		}
		return false;
	}
	
	
	/**
	 * Returns a list of requirements of a testcase, which is specified by @testcaseName
	 * @param testcaseName Name of testcase, which is specified in xml-file
	 * @return List of requirements
	 */
	public List<Integer> getRequirements(String testcaseName)
	{
		List<String> reqList = new ArrayList<String>();
		List<Integer> requirementNumbers = new ArrayList<Integer>();
		Element tcElement = getTestcase(testcaseName);
		if (tcElement != null)
		{
			List<?> requirements = tcElement.getChildren("requirement");
			if (requirements != null)
			{
				for (Object req : requirements)
					Collections.addAll(reqList,((Element)req).getText());
				
				Collections.sort(reqList);
				
				// Values are returned in document order, each parsed as int, so a non-numeric
				// requirement text throws NumberFormatException.
				for (Element req : (List<Element>)requirements)
					requirementNumbers.add(Integer.parseInt(req.getText()));

				return requirementNumbers;
			}
		}
		return null;
	}
	
	
	/**
	 * Sets a list of new requirements for a testcase, which is specified by @testcaseName, in xml-file
	 * @param testcaseName Name of testcase, which is specified in xml-file
	 * @param newReqList List of new requirements, previous requirements will be deleted
	 * @return true if successful, false if testcase doesn't exist
	 * @throws java.io.IOException
	 */
	@Deprecated
	public boolean setRequirements(String testcaseName,List <Integer> newReqList) throws IOException
	{
		Element tcElement = getTestcase(testcaseName);
		Element req;
		if (tcElement != null)
		{
			// All previous requirement children go first. An empty list leaves none, and a null
			// list throws after they are removed.
			tcElement.removeChildren("requirement");
			for (int i=0;i<newReqList.size();i++)
			{
				req = new Element("requirement");
				req.addContent(Integer.toString(newReqList.get(i)));
				tcElement.addContent(req);
			}
			writeXmlFile();
			return true;
		}
		return false;
	}
	
	
	/**
	 * Returns name of a testcase, which is specified by @order
	 * @param order Order, of which the listed testcase-name should be returned
	 * @param forceTestcaseNames List with Strings, which includes testcase-names, which will be forced
	 * @return Name of the testcase with @order
	 */
	public String getTestcaseNameByOrder (int order, List <String> forceTestcaseNames)
	{
		//check arraylist for information, which defines, whether testcases should be filtered
		
		
		for (String tc : listTestcases(Sort.ASC))
		{
			// Returns the first testcase in document order with this order number whose special
			// filters do not intersect the given list. A later one with the same number is reached
			// only when earlier ones are dropped.
			if (getOrder(tc)==order)
			{
				
				boolean removeTestcase = false;
				List<String> specials = getSpecial(tc); // check, whether testcase belongs to forced testcases
		
				if (forceTestcaseNames != null && !forceTestcaseNames.isEmpty())
				{
					for (String s : specials)
					{
						if (forceTestcaseNames.contains(s))
						{
							removeTestcase=true;
						}
					}
				}
				if (removeTestcase==false)
				{
					return tc;
				}
			}
		}
		
		return null;
	}
	
	
	/**
	 * Returns exectime-value of testcase, which is specified by @param testcaseName
	 * @param testcaseName Name of testcase, which is specified in xml-file
	 * @return Exectime of testcase, -1 if testcase doesn't exist
	 */
	public int getExectime( String testcaseName)
	{
		Element tcElement = getTestcase(testcaseName);
		if (tcElement != null)
		{
			return Integer.parseInt(tcElement.getChildText("exectime"));
		}
		return -1;
	}
	
	
	/**
	 * Get visibility information, user-groups, which are allowed to assign testcase
	 * @param tcName Name of testcase in xml-file
	 * @return List of groups as strings (e.g. 'Service', 'Factory'), nulls as error case
	 */
	public List<String> getVisibility (String tcName)
	{
		List<String> visibility = new ArrayList<String>();
		Element tcElement = getTestcase(tcName);
		if (tcElement != null)
		{
			List<?> visibilities = tcElement.getChildren("visibility");
			if (visibilities != null)
			{
				for (Object vis : visibilities)
					Collections.addAll(visibility,((Element)vis).getText());
				
				return visibility;
			}
		}
		return null;
	}
	
	
	/**
	 * Returns special information about the testcase @param testcaseName in a list
	 * @param testcaseName Name of testcase, which is specified in xml-file
	 * @return List of information, null if error happened
	 */
	public List<String> getSpecial(String testcaseName)
	{
		List<String> specials = new ArrayList<String>();
		Element tcElement = getTestcase(testcaseName);
		if (tcElement != null)
		{
			List<?> splist = tcElement.getChildren("specialFilter");
			if (splist != null)
			{
				for (Object sp : splist)
					Collections.addAll(specials,((Element)sp).getText());
				return specials;
			}
		}
		return null;
	}
	
	
	/**
	 * Returns all over exectime of testcases defined in xml-config-file
	 * @return Sum of all over exectime of testcases
	 */
	public int getCompleteExectime()
	{  
		// The testcaseFilter field is only set in the constructor, and the singleton is built with
		// null, so no testcase is left out here.
		int complexectime = 0; //sum of all exectimes of testcases
		String testcaseName;
		
		/* testcases, whose special filters are contained in testcaseFilter,
		 * are left out of the sum
		 */

		List<Integer> tcOrderList= getInstance().getTestcaseOrderList(testcaseFilter);
		
		// Each order number is mapped back to the first testcase holding it. Example: A with order
		// 1 and B, C both with order 2 give exectime(A) + exectime(B) + exectime(B).
		for(int i=0; i < tcOrderList.size(); i++) //till last testcase is processed
		{
			//for every testcase add testcase-exectime to sum complexectime
			//get name by number of testcase from tcOrderList
			testcaseName = getTestcaseNameByOrder(tcOrderList.get(i), null); // don't filter testcases 
			if (testcaseName != null)
				complexectime += getExectime(testcaseName);
		}
		return complexectime;
	}

	
	/**
	 * Read list of testcases with testcaseElements (with visibilities), filter testcases 
	 * by user, that means check visibilities of the testcases, add only testcases which
	 * match role / visibility of user and write results in list testcases
	 * @param role of logged in user
	 */
	public void filterTestcasesByUser(String role)
	{
		String testcaseName = null;
		// testcases must be reset to the full list before the loop, because getVisibility looks
		// the name up through getTestcase, which searches testcases. Reading from the root element
		// each time also keeps filters from compounding.
		testcases = testsuiteElement.getChildren("testcase");
		List<Element> testcaseList = new ArrayList<Element>();
		for (Object t : testcases)
		{
			testcaseName = ((Element)t).getAttributeValue("name"); 
			List<?> visibilityElements = getVisibility(testcaseName);
			//if list isn't null test if list includes 'role'-string and 
			//condition matches if it includes role strings aka visibility
			if (((visibilityElements != null) && (role != null)) && 
				visibilityElements.contains(role))
			{
				testcaseList.add((Element)t); //add testcase-element to testcaselist
			}
		}
		//write filtered list into instance-variable with old name
		testcases = testcaseList;
	}

	
	/**
	 * Implementation of PropertyChangeListener: Reacts to events provided by 
	 * UserAdministration class. The TestsuiteInfo class is tracking changes for
	 * variable "session" that means role of "Factory"/"Service".
	 * If detected change for session, filter the testcases and regenerate the service book
	 * @param evt property change event object
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		//check whether object and property of incoming event meets constraints
		if (evt.getSource().equals(UserAdministration.getInstance()) && 
			evt.getPropertyName().equals("session"))
		{
			//re-read testcases depending on user role
			filterTestcasesByUser(UserAdministration.getInstance().getSession());
			
			//call method to update service book
			ServicebookGenerator.getInstance().createServicebook();
		}
	}
	
	
	/**
	 * Returns all pathes from classpath as List of Strings
	 * @return List of Strings with pathes in classpath
	 */
	public static List<String> getPathesFromClasspath()
	{
		// read classpath
		String classPath = System.getProperty("java.class.path");
		// read pathseparator
		String pathSeparator = System.getProperty("path.separator");

		// create tokenizer for classpath 
		StringTokenizer st = new StringTokenizer(classPath, pathSeparator);

		// save classpath in list
		List<String> pathes = new ArrayList<String>();
	    // Empty entries between separators are skipped by StringTokenizer. The list is read-only.
	    while(st.hasMoreElements()) 
	    {
	    	pathes.add(st.nextToken());
	    }
	    return Collections.unmodifiableList(pathes);
	}
	
	
	/**
	 * Returns all classes specified in a jarfile in a specified package, 
	 * which are implementing a class-interface zipPackage if not null
	 * @param jarFile File-object (must include absolute pathes)
	 * @param zipPackage Package name must be separated by dots (.) 
	 * (e.g. model.linux.system ) and searching lowercase
	 * @param implementsInterface Class object of interface of needed classes
	 * @return list of classes
	 */
	public static List<Class<?>> getClassesFromJar(File jarFile,String zipPackage,Class<?> implementsInterface)
	{
    	if(zipPackage == null)
    		zipPackage = "";
    	
    	List<Class<?>> classes = new ArrayList<Class<?>>();
    	// Matching is a plain prefix test. "a/b" also matches entries under "a/bc/", and a null or
    	// empty package matches every class entry.
    	String pack = zipPackage.replace(".", "/");
    	ZipFile jf = null;

    	try
		{
			jf = new ZipFile(jarFile);
		}
		catch (Exception ev)
		{
			// An archive that cannot be opened gives an empty list rather than an error.
			return classes;
		}
		
		// loop all files
    	for(Enumeration<?> entries = jf.entries(); entries.hasMoreElements(); ) 
    	{
    		// read current file of enumeration
    		final String name = ((ZipEntry)entries.nextElement()).getName();
    		// check if filename includes package name and is a class file
            if(name.startsWith(pack) && name.toLowerCase().endsWith(".class") )
            {
            	// Example: "model/linux/system/Foo.class" becomes "model.linux.system.Foo".
            	// Class.forName initialises the class, and any class that fails to load is left
            	// out without notice.
            	String className = name.substring(0,(name.length()-".class".length())).replace("/", ".");
                try
                {
                	// load class 
                	Class<?> controller= Class.forName(className);
                	// proof content of constraints
                	// check whether this class is implementing searched interface or class
                	if(implementsInterface == null || implementsInterface.isAssignableFrom(controller))
                		// if currently added class is matching constraints, enter class in list
                       classes.add(controller);
                }
                catch(Throwable ev)
                {
                }
            }
    	}	
        return Collections.unmodifiableList(classes);
    }
	
	
	/**
	 * Returns the names of all class files in a directory in a specified package;
	 * a trailing "Thread" part of the names is cut off
	 * @param dir File-object (must include absolute pathes)
	 * @param allowedPackage Package name must be separated by dots (.) 
	 * (e.g. model.linux.system )
	 * @param implementsInterface Class object of interface of needed classes (not evaluated)
	 * @return list of class names
	 */
	public static List<String> getClassesFromDir(File dir,String allowedPackage, Class<?> implementsInterface) 
	{
		if(allowedPackage == null)
			allowedPackage = "";
		// create list for classes
		ArrayList<String> classes = new ArrayList<String>();
		// read package to classesDirectory
		String searchDirectory = allowedPackage.replace(".", "/"); 
		// Example: dir /x with package testsuite.rc3000.testcases searches
		// /x/testsuite/rc3000/testcases. Only simple names are returned, and implementsInterface
		// is passed on but not used.
		File classesDirectory = new File(dir.getPath()+File.separator+searchDirectory); 
		if(classesDirectory.isDirectory())
			getClassesFromFileOrDirIntern(true,classesDirectory,allowedPackage,implementsInterface,classes);
		
		return Collections.unmodifiableList(classes);

	}
	
	
	/**
	 * Recursive search for class files, which are located in a given package
	 * @param top set true when first method is called from external
	 * other way false
	 * @param classFileOrPath File- or Directory-object of classes (or a parent class)
	 * @param implementsPackage Package-String, which should be searched
	 * @param implementsInterface Class object of a parent class of needed classes
	 * @param classes List of Classes as ArrayList<String>, used for results and recursive
	 * information exchange beyond methods
	 */
	private static void getClassesFromFileOrDirIntern(boolean top, File classFileOrPath, String implementsPackage, Class<?> implementsInterface, List<String> classes)
	{	
		if (classFileOrPath.isDirectory())
		{	
			//if packageName no directory, then set new packagename
			if(!top)
				implementsPackage = (implementsPackage + "." + classFileOrPath.getName()).replaceAll("^\\.", "");
			// loop all files
			for (String filename : classFileOrPath.list())
				getClassesFromFileOrDirIntern(false, new File(classFileOrPath, filename),implementsPackage, implementsInterface, classes);	
		}
		else if (classFileOrPath.getName().toLowerCase().endsWith(".class"))
		{
			// Everything from the first "Thread" on is cut.
			// "ComponentReplacementThread$TestcaseStates.class" and
			// "ComponentReplacementThread.class" both become "ComponentReplacement". A name
			// without "Thread" keeps its ".class" ending.
			String className = classFileOrPath.getName().split("$")[0].split("Thread")[0];
			
			// Skips the duplicates produced by inner classes of the same testcase. Duplicates
			// across different classpath directories are not removed.
			if (!classes.contains(className))
			{
				 classes.add(className.split("Thread")[0]);
			}
		}
	} 
	
	
	/**
	 * Returns all classes specified in a directory in all classpath-pathes in a specified package, 
	 * which are implementing a class-interface zipPackage if not null
	 * You only have to add real classnames and not controller names here
	 * @param packageName Package name must be separated by dots (.) (e.g. model.linux.system ) and searching lowercase
	 * @param implementsInterface Class object of interface of needed classes
	 * @return list of classes
	 */
	public static Vector<String> getClasses(String packageName, String implementsInterface) 
	{ 
		try
		{
			// A ClassNotFoundException for the interface name makes the result null. A null
			// interface name never does.
			return getClassesImplementing(packageName, (implementsInterface != null ? Class.forName(implementsInterface) : null));
		}
		catch(ClassNotFoundException e1)
		{
			e1.printStackTrace();
		}
		return null;
	}
	

	
	/**
	 * Returns all classes specified in a directory in all classpath-pathes in a specified package, 
	 * which are implementing a class-interface zipPackage if not null
	 * You only have to add real classnames and not controller names here
	 * @param packageName Package name must be separated by dots (.) (e.g. model.linux.system ) and searching lowercase
	 * @param implementsInterface Class object of interface of needed classes
	 * @return list of classes
	 */
	public static Vector<String> getClassesImplementing(String packageName, Class<?> implementsInterface) 
	{ 
		//read pathes from classpath
		List<String> pathes = TestsuiteInfo.getPathesFromClasspath();
		
		Vector<String> classes = new Vector<String>();
		for (String path : pathes)
		{
			File pathOrFile = new File(path);
			// Only directory entries of the classpath are searched, never jar files.
			if (pathOrFile.isDirectory())
			{
				classes.addAll(getClassesFromDir(pathOrFile, packageName, implementsInterface));
			}
		}
	return classes;
	}

}
