package net.pelrolix.message.act;

/**
 * 첨부 파일 전송 상태. 서버 목록에서 온 메시지는 완료 상태로 1 을 가진다.
 */
public enum AttachmentState {
	/**
	 * getNum() gives the value stored in AttachDto.state and compared against it. Only 0, 2 and 3
	 * have constants here.
	 */
	Ready(0), Fail(2), Success(3);

	private final int mNum;

	AttachmentState(int num) {
		mNum = num;
	}

	public int getNum() {
		return mNum;
	}
}
