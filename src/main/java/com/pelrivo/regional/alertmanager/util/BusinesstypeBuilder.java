/*
 * Reads the alert configuration file with a StAX pull parser and turns it into lookup tables. The
 * constructor opens the file and creates the reader. biltTypeTable then walks the document once,
 * handing each exchange element to processType and each Fields element to processFields. Both
 * helpers advance the same shared reader until their own closing tag, so when they return the
 * outer loop resumes just after that element. Exchanges are put into the caller's map, while the
 * field table is stored in the static Sender.fieldFormats.
 */
package com.pelrivo.regional.alertmanager.util;

import com.pelrivo.regional.alertmanager.AlertException;
import com.pelrivo.regional.alertmanager.exchange.Exchange;
import com.pelrivo.regional.alertmanager.sender.Sender;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * The BusinesstypeBuilder class reads the datatypes, field ids and field
 * descriptions from config files and builds the data type table
 */
public class BusinesstypeBuilder {

    /**
     * Element and attribute names are matched against getLocalName and getAttributeLocalName with
     * String.equals, so matching is case-sensitive.
     */
    private final String DATATYPE = "DtaType";
    private final String TYPE = "type";
    private final String NAME = "name";
    private final String FIELDS = "Fields";
    private final String FIELD = "Field";
    private final String ID = "id";
    private final String EXCHANGE = "exchange";
    /**
     * Relative path, resolved against the process working directory rather than the class path.
     */
    private final String FILEANAME = "./config/AlertConfig.xml";
    private InputStream inputStream = null;
    /**
     * Forward-only reader shared by all three parsing methods; wherever one call leaves it is
     * where the next call begins.
     */
    private XMLStreamReader parser;

    /**
     * Creates a new BusinesstypeBuilder state and initializes
     * the XMLStreamReader for parsing
     *
     * @throws AlertException
     */
    public BusinesstypeBuilder() throws AlertException {
        try {
            inputStream = new FileInputStream(new File(FILEANAME));
            XMLInputFactory f = XMLInputFactory.newInstance();
            // External entities are turned off before the reader is created, so external entity
            // references in the config are not resolved.
            f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            parser = f.createXMLStreamReader(inputStream);

        } catch (FileNotFoundException e) {
            // Both failure cases pass on only the message text, so the original exception type and
            // stack trace are not kept.
            throw new AlertException(e.getMessage());
        } catch (XMLStreamException e) {
            throw new AlertException(e.getMessage());
        }
    }

    /**
     * Builds the datatypes sources and their supported datatypes
     * and datatype fields
     *
     * @param hash
     * @throws AlertException
     */
    public void biltTypeTable(HashMap hash) throws AlertException {
        // Fills hash with one Exchange per exchange element, keyed by its exchangeCode; a repeated
        // code replaces the earlier entry, as HashMap.put does. Because the reader is
        // forward-only, a second call continues from where the first stopped rather than rereading
        // the file.
        int eventType;
        String startTagName = null;
        String endtagname = null;
        boolean END_DOCUMENT = false;
        Exchange curType = null;
        try {
            while (!END_DOCUMENT) {
                eventType = parser.next();

                if (eventType == XMLStreamReader.END_DOCUMENT) {
                    END_DOCUMENT = true;
                    break;
                }
                if (eventType == XMLStreamReader.START_ELEMENT) {
                    startTagName = parser.getLocalName();
                    // processType is called while the reader still sits on the start tag, because
                    // it reads the tag's attribute from the current event before advancing.
                    if (EXCHANGE.equals(startTagName)) {
                        curType = processType();
                        System.out.println("$$$$$$$$$$ : " + curType.exchangeCode);
                        hash.put(curType.exchangeCode, curType);
                    } else if (FIELDS.equals(startTagName)) {
                        // Each Fields block replaces the static table as a whole, so with several
                        // blocks only the last one's entries remain.
                        Sender.fieldFormats = processFields();
                    }
                } else if (eventType == XMLStreamReader.END_ELEMENT) {
                    endtagname = parser.getLocalName();
                    // processType already consumes the closing exchange tag, so this branch only
                    // fires for a closing exchange tag that reaches this loop directly.
                    if (EXCHANGE.equals(endtagname)) {
                        END_DOCUMENT = true;
                        break;
                    }
                }
            }
        } catch (XMLStreamException e) {
            throw new AlertException(e.getMessage());
        }
        startTagName = null;
        curType = null;
        endtagname = null;
    }

    /**
     * Return the exchange object having their descriptions, datatypes and its fields
     *
     * @return Exchange
     * @throws AlertException
     */
    private Exchange processType() throws AlertException {
        // Only the first attribute of the exchange tag is read, and the Exchange is created only
        // when that attribute is named name; with <exchange name="A"> the constructor receives A.
        String attname = parser.getAttributeLocalName(0);
        String attvalue = parser.getAttributeValue(0);

        Exchange tempType = null;
        if (NAME.equals(attname)) {
            tempType = new Exchange(attvalue);
        }
        int eventType;
        boolean END_TYPE = false;
        String text = "";
        String startTagName = null;
        String endtagname = null;
        try {
            while (!END_TYPE) {
                eventType = parser.next();
                if (eventType == XMLStreamReader.END_DOCUMENT) {
                    END_TYPE = true;
                } else if (eventType == XMLStreamReader.START_ELEMENT) {
                    startTagName = parser.getLocalName();
                    // Each DtaType child adds one table, using its first attribute when that
                    // attribute is type. The value goes through Integer.parseInt, so a non-numeric
                    // value throws NumberFormatException, which is not converted to
                    // AlertException.
                    if (DATATYPE.equals(startTagName)) {
                        attname = parser.getAttributeLocalName(0);
                        attvalue = parser.getAttributeValue(0);
                        if (TYPE.equals(attname)) {
                            tempType.addTable(Integer.parseInt(attvalue));
                        }
                    }
                } else if (eventType == XMLStreamReader.END_ELEMENT) {
                    endtagname = parser.getLocalName();
                    // Stops at the first closing exchange tag, which leaves the reader just past
                    // it for the caller's loop.
                    if (EXCHANGE.equals(endtagname)) {
                        END_TYPE = true;
                        break;
                    }
                } else if (eventType == XMLStreamReader.CHARACTERS) {
                    text = text + parser.getText();
                }
            }
        } catch (XMLStreamException e) {
            throw new AlertException(e.getMessage());
        }
        attname = null;
        attvalue = null;
        text = null;
        startTagName = null;
        endtagname = null;
        return tempType;
    }

    /**
     * Return the fields and their descriptions as a Hashtable
     *
     * @return Hashtable
     * @throws AlertException
     */
    private Hashtable processFields() throws AlertException {

        int eventType;
        boolean END_FIELD = false;
        // Builds a table that maps each Field's id attribute to its name attribute; a repeated id
        // keeps the last name seen.
        String name = "";
        String id = "";
        Hashtable fieldtable = new Hashtable();
        String text = "";
        String tagnae = null;
        String attname = null;
        String attvalue = null;
        String endtagname = null;
        try {
            while (!END_FIELD) {
                eventType = parser.next();
                if (eventType == XMLStreamReader.END_DOCUMENT) {
                    END_FIELD = true;
                } else if (eventType == XMLStreamReader.START_ELEMENT) {
                    tagnae = parser.getLocalName();
                    if (FIELD.equals(tagnae)) {
                        // Exactly the first two attributes are examined, in either order, so
                        // <Field id="5" name="Bid"/> and <Field name="Bid" id="5"/> both map 5 to
                        // Bid.
                        for (int i = 0; i < 2; i++) {
                            attname = parser.getAttributeLocalName(i);
                            attvalue = parser.getAttributeValue(i);
                            if (NAME.equals(attname)) {
                                name = attvalue;
                            } else if (ID.equals(attname)) {
                                id = attvalue;
                            }
                        }
                        fieldtable.put(id, name);
                    }
                } else if (eventType == XMLStreamReader.END_ELEMENT) {
                    endtagname = parser.getLocalName();
                    if (FIELDS.equals(endtagname)) {
                        END_FIELD = true;
                        break;
                    }
                } else if (eventType == XMLStreamReader.CHARACTERS) {
                    text = text + parser.getText();
                }
            }
        } catch (XMLStreamException e) {
            throw new AlertException(e.getMessage());
        }
        name = null;
        id = null;
        text = null;
        tagnae = null;
        attname = null;
        attvalue = null;
        endtagname = null;
        return fieldtable;
    }
}
