package hb.util;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Each instance opens its own session, and the first uniqueResult or list call closes it, even
 * when the query fails, so an instance runs one query only.
 */
public class MyQuery {
	private Session session;
	private Query query;
	
	public static MyQuery createQuery(final String queryString) {
		MyQuery myQuery = new MyQuery();
		myQuery.session = HibernateUtil.getSessionFactory().openSession();
		myQuery.query = myQuery.session.createQuery(queryString);
		return myQuery;
	}
	
	public MyQuery setParameter(final String name, final Object val) {
		query.setParameter(name, val);
		return this;
	}

	public MyQuery setCacheable(final boolean cacheable) {
		query.setCacheable(cacheable);
		return this;
	}
		
	@SuppressWarnings("unchecked")
	public <T> T uniqueResult() {
		session.beginTransaction();
		try {
			Object uniqueResult = query.uniqueResult();
			// Results are detached once the session closes below.
			session.getTransaction().commit();
			return (T) uniqueResult;
		} catch (RuntimeException e) {
			session.getTransaction().rollback();
			throw e;
		} finally {
			session.close();
		}
	}
	
	@SuppressWarnings("unchecked")
	public <T> List<T> list() {
		session.beginTransaction();
		try {
			List<?> listResult = query.list();
			session.getTransaction().commit();
			return (List<T>) listResult;
		} catch (RuntimeException e) {
			session.getTransaction().rollback();
			throw e;
		} finally {
			session.close();
		}
	}
}
