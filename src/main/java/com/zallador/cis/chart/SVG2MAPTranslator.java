package com.zallador.cis.chart;

import com.zallador.cis.util.StringMgmt;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.awt.geom.PathIterator;
import java.io.StringReader;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgentAdapter;
import org.apache.batik.bridge.ViewBox;
import org.apache.batik.gvt.CanvasGraphicsNode;
import org.apache.batik.gvt.CompositeGraphicsNode;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.gvt.ShapeNode;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;

/**
 * Turns a chart SVG into an HTML page that shows the rendered graphic of the chart with an image
 * map: every element with a mouse-over value (onmouseover="showValue('text','color')") becomes an
 * area whose title is that text, at the place the element has in the graphic.
 */
public class SVG2MAPTranslator {
	/** Size of the viewport that percentages refer to, as the Batik image transcoders use it. */
	private static final float DEFAULT_VIEWPORT = 400;

	private String m_width;
	private String m_height;
	private String m_svg;
	private float m_pixelFactor = 0.264f;

	/**
	 * @param width width of the chart graphic (CSS value: "500px", "132mm", "100%", ...)
	 * @param height height of the chart graphic
	 * @param svg the chart (CHARTInfo.getChart())
	 */
	public SVG2MAPTranslator(String width, String height, String svg) {
		m_width = width;
		m_height = height;
		m_svg = svg;
	}

	/** Millimetres per pixel, to convert widths and heights given in length units. */
	public void setFactorForTransformPixel2SVG(float pixelFactor) {
		m_pixelFactor = pixelFactor;
	}

	/**
	 * @param imageURL URL of the graphic rendered from the SVG
	 * @return the HTML page with the graphic and its map
	 */
	public String createMapDoc(String imageURL) throws Exception {
		SAXSVGDocumentFactory factory = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
		SVGDocument doc = factory.createSVGDocument("file:/chart.svg", new StringReader(m_svg));
		UserAgentAdapter userAgent = new UserAgentAdapter() {
			public Dimension2D getViewportSize() {
				return new java.awt.Dimension((int) DEFAULT_VIEWPORT, (int) DEFAULT_VIEWPORT);
			}

			public float getPixelUnitToMillimeter() {
				return m_pixelFactor;
			}
		};
		BridgeContext ctx = new BridgeContext(userAgent);
		ctx.setDynamicState(BridgeContext.DYNAMIC);
		try {
			GraphicsNode root = new GVTBuilder().build(ctx, doc);
			float width = toPixel(m_width);
			float height = toPixel(m_height);

			// the same transformation of the viewBox onto the graphic as the image transcoders use
			Element svgRoot = doc.getRootElement();
			String viewBox = svgRoot.getAttributeNS(null, "viewBox");
			if (viewBox.length() > 0) {
				AffineTransform viewing = ViewBox.getPreserveAspectRatioTransform(svgRoot, viewBox,
						svgRoot.getAttributeNS(null, "preserveAspectRatio"), width, height, ctx);
				CanvasGraphicsNode canvas = findCanvas(root);
				if (canvas != null)
					canvas.setViewingTransform(viewing);
			}

			StringBuffer areas = new StringBuffer();
			NodeList elements = doc.getElementsByTagNameNS("*", "*");
			for (int i = elements.getLength() - 1; i >= 0; i--) {
				// later elements are drawn over earlier ones; the first matching area wins in HTML
				Element element = (Element) elements.item(i);
				String text = findValueText(element.getAttributeNS(null, "onmouseover"));
				GraphicsNode node = ctx.getGraphicsNode(element);
				if (text == null || node == null || node.getGeometryBounds() == null)
					continue;
				// shapes by their outline, texts (many glyph outlines) by their bounds
				Shape outline = (node instanceof ShapeNode) ? node.getOutline() : node.getGeometryBounds();
				String coords = polygon(node.getGlobalTransform().createTransformedShape(outline));
				if (coords != null)
					areas.append("<area shape=\"poly\" coords=\"" + coords + "\" title=\"" + StringMgmt.convertStringToProperXML(text)
							+ "\" alt=\"" + StringMgmt.convertStringToProperXML(text) + "\" nohref=\"nohref\"/>\n");
			}

			StringBuffer html = new StringBuffer();
			html.append("<html>\n<body style=\"margin:0\">\n");
			html.append("<img src=\"" + StringMgmt.convertStringToProperXML(imageURL) + "\" width=\"" + Math.round(width) + "\" height=\""
					+ Math.round(height) + "\" border=\"0\" usemap=\"#chartmap\"/>\n");
			html.append("<map name=\"chartmap\">\n").append(areas).append("</map>\n");
			html.append("</body>\n</html>\n");
			return html.toString();
		} finally {
			ctx.dispose();
		}
	}

	private CanvasGraphicsNode findCanvas(GraphicsNode root) {
		if (root instanceof CanvasGraphicsNode)
			return (CanvasGraphicsNode) root;
		if (root instanceof CompositeGraphicsNode && !((CompositeGraphicsNode) root).getChildren().isEmpty()) {
			Object first = ((CompositeGraphicsNode) root).getChildren().get(0);
			if (first instanceof CanvasGraphicsNode)
				return (CanvasGraphicsNode) first;
		}
		return null;
	}

	/**
	 * "showValue('Sales: 12','gray')" gives "Sales: 12"; null when there is no such call.
	 */
	private String findValueText(String script) {
		int start = script.indexOf("showValue('");
		if (start < 0)
			return null;
		start += "showValue('".length();
		StringBuffer text = new StringBuffer();
		for (int i = start; i < script.length(); i++) {
			char c = script.charAt(i);
			if (c == '\\' && i + 1 < script.length())
				text.append(script.charAt(++i));
			else if (c == '\'')
				return text.toString();
			else
				text.append(c);
		}
		return null;
	}

	/**
	 * The corner points ("x1,y1,x2,y2,...") of the first closed outline of the shape, curves
	 * flattened; null for shapes without area.
	 */
	private String polygon(Shape shape) {
		StringBuffer coords = new StringBuffer();
		double[] point = new double[6];
		int count = 0;
		for (PathIterator it = shape.getPathIterator(null, 1.0); !it.isDone(); it.next()) {
			int type = it.currentSegment(point);
			if (type == PathIterator.SEG_MOVETO && count > 0)
				break;
			if (type == PathIterator.SEG_CLOSE)
				continue;
			if (count > 0)
				coords.append(',');
			coords.append(Math.round(point[0])).append(',').append(Math.round(point[1]));
			count++;
		}
		return count < 3 ? null : coords.toString();
	}

	/**
	 * Pixels of a CSS length: a number with px or without unit is taken as pixels, mm, cm, in and
	 * pt are converted with the pixel factor, a percentage refers to the default viewport.
	 */
	private float toPixel(String length) {
		String value = length.trim();
		int i = value.length();
		while (i > 0 && !Character.isDigit(value.charAt(i - 1)) && value.charAt(i - 1) != '.')
			i--;
		float number = Float.parseFloat(value.substring(0, i));
		String unit = value.substring(i).trim().toLowerCase();
		if (unit.equals("%"))
			return number * DEFAULT_VIEWPORT / 100;
		if (unit.equals("mm"))
			return number / m_pixelFactor;
		if (unit.equals("cm"))
			return number * 10 / m_pixelFactor;
		if (unit.equals("in"))
			return number * 25.4f / m_pixelFactor;
		if (unit.equals("pt"))
			return number * 25.4f / 72 / m_pixelFactor;
		return number;
	}
}
