/*
 * Loads one XML file from a URL into a JDOM document and answers fixed questions about it. Each
 * getter names a path of child elements below the root, getTextOf walks that path, and private
 * helpers turn the text into a double, a coordinate code or an array of tokens. The file's folder
 * is kept from construction, so getUrlFromXmlFolderPath and getPathOfDatFile can turn relative
 * names into URL strings. resetData drops the document, folder and file name together.
 */
package com.briroza.augmentedrealityviewer.app.data.xml;

import android.widget.Toast;

import com.briroza.augmentedrealityviewer.app.utils.ActivityContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class Xml
{

	/**
	 * Codes returned by getCoordinateType; text that parseCoordinate does not recognise, or a
	 * missing Coordinates element, gives -1 instead.
	 */
	public static int NONE = 0;
	public static int RIGHT_HANDED_CARTESIAN = 1;
	public static int LEFT_HANDED_CARTESIAN = 2;
	public static int RI = 3;

	private String fileName;
	/**
	 * Everything of the file URL up to and including its last '/' or '\\', or null when
	 * setFolderPath found none; the URL-building getters prepend its text.
	 */
	private URL folderPath;
	private Document document = new Document();

	/**
	 * The folder path is set before parsing, so URLs relative to the file resolve even when
	 * loading fails. On failure a toast is shown and the document stays the empty Document created
	 * above, which has no root: the getters then return null, 0.0 or -1. The file is closed
	 * either way.
	 */
	public Xml(URL fileUrl)
	{
		SAXBuilder builder = new SAXBuilder();
		// Do not resolve external entities from the loaded file
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		setFolderPath(fileUrl);
		this.fileName = extractFileName(fileUrl.getPath());
		try (InputStream stream = fileUrl.openStream())
		{
			document = builder.build(stream);
		} catch (IOException e)
		{
			Toast.makeText(ActivityContext.getInstance().getContext(), this.getClass()
					.getSimpleName() + " : Unable to load the file, IOException occurred.", Toast.LENGTH_SHORT).show();
		} catch (JDOMException e)
		{
			Toast.makeText(ActivityContext.getInstance().getContext(), this.getClass()
					.getSimpleName() + " : Unable to build the XML, JDOMException occurred.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Follows the first child with each given name, level by level below the root. For example
	 * ("Data", "Measurement", "Unit") reads root/Data/Measurement/Unit. It returns null for no
	 * names, for a document that was not loaded, or for any missing step.
	 */
	public String getTextOf(String... s)
	{
		if (s.length > 0 && document.hasRootElement())
		{
			Element el = document.getRootElement().getChild(s[0]);
			if (el == null)
				return null;
			for (int i = 1; i < s.length; i++)
			{
				el = el.getChild(s[i]);
				if (el == null)
					return null;
			}

			return el.getText();
		}
		return null;
	}
	
	/**
	 * Missing or empty text gives 0.0 without parsing, which also guarantees parseDouble a string
	 * of at least one character.
	 */
	private double getDoubleOf(String... s)
	{
		String str = getTextOf(s);
		if (str != null && !"".equals(str))
			return parseDouble(str);
		return 0.0;
	}

	/**
	 * Parses the longest leading run of digits, '.', 'e' and '-', so trailing text such as a unit
	 * is ignored. For "12.5mm" the scan stops at i = 5, where "12.5m" fails the pattern, and
	 * "12.5" is parsed. For "3.0" the scan ends at i = l = 3 with the whole string matching, so
	 * all of it is parsed. Text starting with another character, or a run Double rejects such as
	 * "1-2", gives 0.0.
	 */
	private double parseDouble(String str)
	{
		int i = 1;
		int l = str.length();
		while (str.substring(0, i).matches("[0-9.e-]+") && i < l)
			i = i + 1;
		try
		{
			if (l == i && str.matches("[0-9.e-]+"))
				return Double.parseDouble(str.substring(0, i));
			return Double.parseDouble(str.substring(0, i - 1));
		} catch (NumberFormatException e)
		{
			return 0.0;
		}
	}

	/**
	 * Compares case-insensitively, so "XYZ" also gives RIGHT_HANDED_CARTESIAN; unrecognised text
	 * is reported on standard error and gives -1.
	 */
	private int parseCoordinate(String str)
	{
		if (str.toLowerCase().equals("xyz"))
			return RIGHT_HANDED_CARTESIAN;
		if (str.toLowerCase().equals("-xyz"))
			return LEFT_HANDED_CARTESIAN;
		if (str.toLowerCase().equals("none") || str.toLowerCase().equals(""))
			return NONE;
		if (str.toLowerCase().equals("ri"))
			return RI;
		System.err.println("XmlData : parseCoordinate : not implemented yet");
		return -1;
	}

	/**
	 * Splits on space, newline and tab in two passes: the first counts tokens, ending one at each
	 * separator and at the last character, and the second fills the array. The separator stays at
	 * the end of its token, so "1 2 3" gives "1 ", "2 ", "3". Two separators in a row give a token
	 * holding only the second one. An empty string gives an empty array.
	 */
	private String[] parseList(String str)
	{
		int l = str.length();
		int j = 0;
		for (int i = 0; i < l; i++)
			if (str.charAt(i) == ' ' || str.charAt(i) == '\n' || str.charAt(i) == '\t' || i + 1 == l)
				j = j + 1;
		String[] s = new String[j];
		String tmp = "";
		j = 0;
		for (int i = 0; i < l; i++)
		{
			if (str.charAt(i) == ' ' || str.charAt(i) == '\n' || str.charAt(i) == '\t' || i + 1 == l)
			{
				s[j] = tmp + str.charAt(i);
				tmp = "";
				j = j + 1;
			} else
				tmp = tmp + str.charAt(i);
		}
		return s;
	}

	public Document getDocument()
	{
		return document;
	}

	/**
	 * Only resetData sets the document to null; after a failed parse the rootless empty Document
	 * remains, and this returns true.
	 */
	public boolean isFileLoaded()
	{
		return document != null;
	}

	/**
	 * Appends the relative path to the folder URL text, which already ends with a separator; a
	 * malformed result is printed and gives null.
	 */
	public URL getUrlFromXmlFolderPath(String path)
	{

		try
		{
			path = folderPath.toString() + path;
			return new URL(path);
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Missing element text and an empty list both give null, so callers of the three list getters
	 * need only a null check.
	 */
	public String[] getPerfFactorList()
	{
		String[] temp = null;
		String str = getTextOf("Probe", "Perf_factor", "List");
		if (str != null)
			temp = parseList(str);
		if (temp != null && temp.length > 0)
			return temp;

		return null;
	}

	public String[] getProbeFrequenciesList()
	{
		String[] temp = null;
		String str = getTextOf("Probe", "Frequencies", "List");
		if (str != null)
			temp = parseList(str);
		if (temp != null && temp.length > 0)
			return temp;

		return null;
	}
	
	public String[] getFrequencies()
	{
		String[] temp = null;
		String str = getTextOf("Data", "Frequencies", "List");
		if (str != null)
			temp = parseList(str);
		if (temp != null && temp.length > 0)
			return temp;

		return null;
	}

	/**
	 * Going through toURI decodes percent escapes into a plain path, unlike getPathOfDatFile,
	 * which builds on the undecoded URL text; an unparseable URI gives null.
	 */
	public String getFolderPath()
	{
		try
		{
			return folderPath.toURI().getPath();
		} catch (URISyntaxException e)
		{
			return null;
		}
	}

	/**
	 * Concatenates the folder URL's text with the data file name, so the result keeps the scheme
	 * and escapes of the URL rather than being a file-system path.
	 */
	public String getPathOfDatFile()
	{
		String str = getTextOf("Data", "Measurement", "Data_files");
		if (str != null)
			return folderPath + str;
		return null;
	}
	public String getDatFile()
	{
		return getTextOf("Data", "Measurement", "Data_files");
	}

	/**
	 * An empty Path element is treated like a missing one and gives null, unlike getObj3DPath,
	 * which returns empty text as it is.
	 */
	public String getImagePath()
	{
		String str = getTextOf("Component", "Image", "Path");
		if (str != null && !str.equals(""))
			return str;
		return null;
	}

	public String getFrequenciesUnit(){
		return getTextOf("Data","Frequencies", "Unit");
	}

	public String getFileName()
	{
		return fileName;
	}

	public String getObj3DPath()
	{
		return getTextOf("Component", "Object3d", "Path");
	}

	public String getObj3DImg()
	{
		return getTextOf("Component", "Object3d", "MapObj");
	}

	public String getMeasureUnit()
	{
		return getTextOf("Data", "Measurement", "Unit");
	}

	public String getUnitX()
	{
		return getTextOf("Data", "Measurement", "Unit_x");
	}

	public String getUnitY()
	{
		return getTextOf("Data", "Measurement", "Unit_y");
	}

	public String getUnitZ()
	{
		return getTextOf("Data", "Measurement", "Unit_z");
	}

	public String getProbeFrequenciesUnit()
	{
		return getTextOf("Probe", "Frequencies", "Unit");
	}

	public String getProbePerfFactorUnit()
	{
		return getTextOf("Probe", "Perf_factor", "Unit");
	}

	public int getCoordinateType()
	{
		String str = getTextOf("Data", "Coordinates");
		if (str != null)
			return parseCoordinate(str);
		return -1;

	}

	public double getA0()
	{
		return getDoubleOf("Data", "A0");
	}

	public double getB0()
	{
		return getDoubleOf("Data", "B0");
	}

	public double getH0()
	{
		return getDoubleOf("Data", "H0");
	}

	public double getR0()
	{
		return getDoubleOf("Data", "R0");
	}

	public double getAMax()
	{
		return getDoubleOf("Data", "Amax");
	}

	public double getBMax()
	{
		return getDoubleOf("Data", "Bmax");
	}

	public double getHMax()
	{
		return getDoubleOf("Data", "Hmax");
	}

	public double getRMax()
	{
		return getDoubleOf("Data", "Rmax");
	}

	public double getAStep()
	{
		return getDoubleOf("Data", "Astep");
	}

	public double getBStep()
	{
		return getDoubleOf("Data", "Bstep");
	}

	public double getHStep()
	{
		return getDoubleOf("Data", "Hstep");
	}

	public double getX0()
	{
		return getDoubleOf("Data", "X0");
	}

	public double getY0()
	{
		return getDoubleOf("Data", "Y0");
	}

	public double getZ0()
	{
		return getDoubleOf("Data", "Z0");
	}

	public double getImageXsize()
	{
		return getDoubleOf("Component", "Image", "Xsize");
	}

	public double getImageYsize()
	{
		return getDoubleOf("Component", "Image", "Ysize");
	}

	public double getImageZsize()
	{
		return getDoubleOf("Component", "Image", "Zsize");
	}

	public double getImageXOffset()
	{
		return getDoubleOf("Component", "Image", "Xoffset");
	}

	public double getImageYOffset()
	{
		return getDoubleOf("Component", "Image", "Yoffset");
	}

	public double getImageZOffset()
	{
		return getDoubleOf("Component", "Image", "Zoffset");
	}

	/**
	 * True whenever the element path exists, even if its text is empty; isEmpty treats missing and
	 * empty alike.
	 */
	public boolean contains(String... s)
	{
		String str = getTextOf(s);
		if (str == null)
			return false;
		return true;
	}

	public boolean isEmpty(String... s)
	{
		String str = getTextOf(s);
		if (str == null || str.isEmpty())
			return true;
		return false;
	}

	/**
	 * Compared exactly, so a Format of "MA" matches neither this nor isRIMeasures.
	 */
	public boolean isMAMeasures()
	{
		return "ma".equals(getTextOf("Data", "Measurement", "Format"));
	}

	public boolean isRIMeasures()
	{
		return "ri".equals(getTextOf("Data", "Measurement", "Format"));
	}

	/**
	 * Scans back from the last character to the nearest '/' or '\\' and keeps everything through
	 * it, so "file:/a/b/c.xml" gives "file:/a/b/". Index 0 is never checked, so a string with no
	 * later separator leaves folderPath null. A malformed prefix is printed and also leaves it
	 * null.
	 */
	private void setFolderPath(URL fileUrl)
	{
		String str = fileUrl.toString();
		int i = str.length() - 1;
		while (i > 0)
		{
			try
			{
				if (str.charAt(i) == '/' || str.charAt(i) == '\\')
				{
					str = str.substring(0, i + 1);
					folderPath = new URL(str);
					break;
				}
			} catch (MalformedURLException e)
			{
				e.printStackTrace();
				break;
			}
			i = i - 1;
		}
	}

	/**
	 * Takes the text after the last '/', or the whole path when there is none, because lastIndexOf
	 * gives -1 and the start becomes 0; unlike setFolderPath, '\\' is not a separator here.
	 */
	private String extractFileName(String path)
	{
		return path.substring(path.lastIndexOf("/") + 1, path.length());
	}

	public void resetData() {

		this.document = null;
		this.folderPath = null;
		this.fileName = null;
	}

}
