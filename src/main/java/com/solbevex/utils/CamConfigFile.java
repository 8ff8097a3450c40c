/*
 * Rebuilds a list of Ipcamera objects from a camera configuration XML document whose attribute
 * values are each encoded with CamUtils.encrypt. startDocument creates the list, each camera start
 * tag builds a new Ipcamera from its decoded attributes, and the matching end tag appends it. The
 * result is read afterwards through getCamList. Elements are matched by local name, which a SAX
 * parser fills in only when it reports namespaces.
 */
package com.solbevex.utils;

import com.solbevex.camlib.Ipcamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CamConfigFile extends DefaultHandler {

    /**
     * Null until startDocument runs, so getCamList returns null if called before parsing begins.
     */
    protected List<Ipcamera> camList = null;
    /**
     * The camera being assembled between a camera start tag and its end tag.
     */
    protected Ipcamera curCam;
    protected String tagName = null;
 
    public List<Ipcamera> getCamList() {
        return camList;
    }
 
    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }
 
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Only a camera end tag commits the pending camera; the field is then cleared so the same
        // object is not added twice.
        if(localName.equals(ConstantValue.STR_CAMERA)) {
            camList.add(curCam);
            curCam=null;
        }
        tagName=null;
    }
 
    @Override
    public void startDocument() throws SAXException {
        // Each parse starts a fresh list, so reusing the handler discards cameras from an earlier
        // parse.
        camList = Collections.synchronizedList(new ArrayList<Ipcamera>());
    }
 
    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        if(localName.equals(ConstantValue.STR_CAMERA)) {
        	
        	System.out.println("startElement--->"+curCam);
            curCam = new Ipcamera();
            // A missing numeric attribute decodes to an empty string, so Integer.valueOf throws
            // NumberFormatException and the whole parse stops with it.
            curCam.model=Integer.valueOf(CamUtils.decrypt(attributes.getValue("model")));
            curCam.mode=Integer.valueOf(CamUtils.decrypt(attributes.getValue("mode")));
            curCam.id=CamUtils.decrypt(attributes.getValue("id"));
            curCam.alias=CamUtils.decrypt(attributes.getValue("alias"));
            curCam.ssl=Integer.valueOf(CamUtils.decrypt(attributes.getValue("ssl")));
            
            curCam.user=CamUtils.decrypt(attributes.getValue("user"));
            curCam.pwd=CamUtils.decrypt(attributes.getValue("pwd"));
            curCam.ddns_host=CamUtils.decrypt(attributes.getValue("ddns_host"));
            curCam.ddns_port=Integer.valueOf(CamUtils.decrypt(attributes.getValue("ddns_port")));
            curCam.buffer_time=Integer.valueOf(CamUtils.decrypt(attributes.getValue("buffer_time")));
            curCam.stream=Integer.valueOf(CamUtils.decrypt(attributes.getValue("stream")));
            curCam.internet_mode=Integer.valueOf(CamUtils.decrypt(attributes.getValue("internet_mode")));
            System.out.println(curCam);
        }
        // Records the raw element name; endElement resets it to null.
        tagName=qName;
    }

   
}
