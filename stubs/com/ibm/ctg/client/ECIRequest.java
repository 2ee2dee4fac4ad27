// Stand-in for com.ibm.ctg.client.ECIRequest of the IBM CICS Transaction Gateway client, which
// is not available here. Only the constructors and fields that the runtime uses.
package com.ibm.ctg.client;

/**
 * An External Call Interface request: the program to run on a CICS server with a COMMAREA or a
 * channel, under a user, in a unit of work. JavaGateway.flow sends it and puts the answer in its
 * fields: the return code, the abend code, the LUW token and the changed COMMAREA or channel.
 * Extend mode: 0 a request of its own, 1 part of a unit of work that stays open, 2 commit,
 * 4 backout.
 */
public class ECIRequest {

	public int Call_Type;
	public String Server;
	public String Userid;
	public String Password;
	public String Program;
	public String Transid;
	public byte[] Commarea;
	public int Commarea_Length;
	public int Extend_Mode;
	public int Luw_Token;
	public int Cics_Rc;
	public String Abend_Code;

	private Channel channel;

	public ECIRequest(int callType, String server, String userId, String password, String program, String transId,
			byte[] commarea, int commareaLength, int extendMode, int luwToken) {
		Call_Type = callType;
		Server = server;
		Userid = userId;
		Password = password;
		Program = program;
		Transid = transId;
		Commarea = commarea;
		Commarea_Length = commareaLength;
		Extend_Mode = extendMode;
		Luw_Token = luwToken;
	}

	public ECIRequest(int callType, String server, String userId, String password, String program, String transId,
			Channel channel, int extendMode, int luwToken) {
		this(callType, server, userId, password, program, transId, null, 0, extendMode, luwToken);
		this.channel = channel;
	}

	/** The channel of the request, or null. */
	public Channel getChannel() {
		return channel;
	}
}
