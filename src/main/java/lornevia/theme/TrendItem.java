package lornevia.theme;

public class TrendItem{
	
	private String id;
	
	private String name;
	
	private String tag;
	
	private String source;
	
	private String link;

	public TrendItem(String id, String name){
			this.id = id;
			this.name = name;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public String getId() {
		return id;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getName() {
		return name;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	

}
