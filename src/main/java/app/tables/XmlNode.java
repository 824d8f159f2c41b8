package app.tables;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlNode extends KonyJSObject {
   private Node node;

   public XmlNode(Object nodeObject, long handle) {
      this.node = null;
      this.node = (Node)nodeObject;
      this.jsHandle = handle;
   }

   // Wraps a DOM node in a JS-visible object; a missing node stays null.
   public static XmlNode wrap(Object nodeObject) {
      if(nodeObject == null) {
         return null;
      }

      return (XmlNode)KonyJSVM.createJSObject(StringCipher.decodeThreeChars("", '\u000b', '3', (char)0), new Object[]{nodeObject});
   }

   private XmlNode getDocumentElement2() {
      XmlNode element = null;

      try {
         if(this.node instanceof Document) {
            element = wrap(((Document)this.node).getDocumentElement());
         }
      } catch (Exception e) {
         // failures leave the result null
      }

      return element;
   }

   private String getTextContent() {
      return this.node.getTextContent();
   }

   private XmlNode getFirstChild() {
      return wrap(this.node.getFirstChild());
   }

   private XmlNode getNextSibling() {
      return wrap(this.node.getNextSibling());
   }

   private String getNodeName() {
      return this.node.getNodeName();
   }

   private XmlNode getParent() {
      return wrap(this.node.getParentNode());
   }

   private LuaTable getChildNodes() {
      LuaTable table = new LuaTable();
      NodeList children = this.node.getChildNodes();
      if(children != null) {
         int length = children.getLength();

         for(int i = 0; i < length; ++i) {
            table.add(wrap(children.item(i)));
         }
      }

      return table;
   }

   public LuaTable getElementsByTagName2(String tagName) {
      NodeList list = null;

      if(!(this.node instanceof Document)) {
         if(this.node instanceof Element) {
            list = ((Element)this.node).getElementsByTagName(tagName);
         }
      } else {
         list = ((Document)this.node).getElementsByTagName(tagName);
      }

      LuaTable table = new LuaTable();
      if(list != null) {
         int length = list.getLength();

         for(int i = 0; i < length; ++i) {
            table.add(wrap(list.item(i)));
         }
      }

      return table;
   }

   private LuaTable getAttributes() {
      LuaTable table = new LuaTable();
      NamedNodeMap attributes = null;
      if(this.node instanceof Document) {
         Element documentElement = ((Document)this.node).getDocumentElement();
         attributes = documentElement.getAttributes();
      } else if(this.node instanceof Element) {
         attributes = this.node.getAttributes();
      }

      if(attributes != null) {
         int length = attributes.getLength();

         for(int i = 0; i < length; ++i) {
            Attr attribute = (Attr)attributes.item(i);
            String name = attribute.getName();
            String value = attribute.getValue();
            table.setTable(name, value);
         }
      }

      return table;
   }

   // Property keys are interned, so they are compared by identity.
   @Override
   public Object getTable(Object key) {
      Object result = null;
      String property = ((String)key).intern();
      if(property == StringCipher.decodeTwoChars("", 'S', (char)5)) {
         result = this.getNodeName();
      } else if(property == StringCipher.decodeThreeChars("", '\u0015', 'K', (char)0)) {
         result = this.getDocumentElement2();
      } else if(property == StringCipher.decodeTwoChars("", '¹', '\u0002')) {
         result = this.getTextContent();
      } else if(property == StringCipher.decodeThreeChars("", 'Z', '§', (char)1)) {
         result = this.getFirstChild();
      } else if(property == StringCipher.decodeThreeChars("", '<', 'E', (char)1)) {
         result = this.getNextSibling();
      } else if(property == StringCipher.decodeTwoChars("", 'ã', '\u0002')) {
         result = this.getParent();
      } else if(property == StringCipher.decodeThreeChars("", '4', ';', (char)3)) {
         result = this.getChildNodes();
      } else if(property == StringCipher.decodeTwoChars("", '+', '\u0002')) {
         result = this.getAttributes();
      }

      return result;
   }

   public static int seventyFive() {
      return 75;
   }

   public static int zero() {
      return 0;
   }

   public static int one() {
      return 1;
   }

   public static int two() {
      return 2;
   }
}
